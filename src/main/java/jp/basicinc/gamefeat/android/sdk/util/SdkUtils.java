/*
 * Static helpers that read device state through a Context: whether a network connection is up, and
 * the embedding app's versionName, which reads as empty when missing or unreadable.
 */
package jp.basicinc.gamefeat.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SdkUtils {
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    // No active network counts as unavailable, and so does one that exists but is not connected.
    return info != null && info.isConnected();
  }

  /**
   * The embedding app's versionName, or "" when it has none.
   */
  public static String getSiteVersion(Context context) {
    try {
      String name =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      return name == null ? "" : name;
    } catch (Exception e) {
      return "";
    }
  }
}
