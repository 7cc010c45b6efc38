/*
 * Reports a list of count-up items in one GET request, appending their IDs comma-separated to a
 * fixed endpoint path. It runs on a background thread. The response status is read but not acted
 * on, and exceptions are only printed.
 */
package jp.basicinc.gamefeat.android.sdk.task;

import android.os.AsyncTask;

import java.util.List;

import jp.basicinc.gamefeat.android.sdk.model.CountUpItem;
import jp.basicinc.gamefeat.android.sdk.core.ConnectionKeys;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CountUpTask extends AsyncTask<List<CountUpItem>, Void, Void> {
  private static String siteId = null;
  private static int timeout = 10 * 1000;
  private static String countUpUrl = "https://ads.example/api/v1/countUpAds/";

  @Override
  protected Void doInBackground(List<CountUpItem>... params) {
    // パネルのカウントアップ申請
    List<CountUpItem> items = params[0];
    // A null or empty list sends nothing.
    if (items == null || items.size() == 0) {
      return null;
    }

    StringBuilder sb = new StringBuilder(countUpUrl);
    for (CountUpItem item : items) {
      sb.append(item.getId());
      sb.append(",");
    }
    // Drops the trailing comma, so IDs 3 and 7 give ".../countUpAds/3,7"; the empty check above
    // ensures at least one comma, so lastIndexOf never returns -1 here.
    sb.deleteCharAt(sb.lastIndexOf(","));

    HttpClient client = new DefaultHttpClient();
    HttpParams httpParams = client.getParams();
    // Connect and read each wait up to timeout, which is 10 seconds.
    HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
    HttpConnectionParams.setSoTimeout(httpParams, timeout);
    // The site ID goes in as a client parameter, not in the URL.
    httpParams.setParameter(ConnectionKeys.SITE_ID, siteId);
    HttpGet httpget = new HttpGet(sb.toString());
    try {
      HttpResponse httpResponse = client.execute(httpget);
      int httpStatus = httpResponse.getStatusLine().getStatusCode();
      switch (httpStatus) {
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs whether the request succeeded or threw, so the client's connections are always
      // released.
      client.getConnectionManager().shutdown();
    }
    return null;
  }
}
