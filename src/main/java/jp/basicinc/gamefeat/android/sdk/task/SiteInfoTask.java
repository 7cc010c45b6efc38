package jp.basicinc.gamefeat.android.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;
import jp.basicinc.gamefeat.android.sdk.util.SdkUtils;

/**
 * Reads the app's site info (site id and version) for the session off the main thread.
 */
public class SiteInfoTask extends AsyncTask<Void, Void, String> {
  private final Context context;
  private final GameFeatSdk session;

  public SiteInfoTask(Context context, GameFeatSdk session) {
    this.context = context;
    this.session = session;
  }

  @Override
  protected String doInBackground(Void... params) {
    session.loadSiteId();
    return SdkUtils.getSiteVersion(context);
  }

  @Override
  protected void onPostExecute(String siteVersion) {
    session.siteVersion = siteVersion;
  }
}
