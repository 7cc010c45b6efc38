/*
 * Fetches the advertising ID off the main thread with dashes removed, or a random dashless UUID if
 * that throws, then on the main thread stores it on the session, saves it and requests site info.
 */
package jp.basicinc.gamefeat.android.sdk.core;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

class DeviceIdTask
    extends AsyncTask<Void, Void, String> {

  final GameFeatSdk session;

  DeviceIdTask(GameFeatSdk session) {
    this.session = session;
  }

  protected String doInBackground(Void... v) {
    try {
      return AdvertisingIdClient.getAdvertisingIdInfo(session.context).getId().replace("-", "");
    } catch (Exception e) {
      // 取得できない場合はランダムなUUIDを使う
      return UUID.randomUUID().toString().replace("-", "");
    }
  }

  protected void onPostExecute(String uuid) {
    session.uuid = uuid;
    session.saveUuid(session.uuid);
    session.requestSiteInfo(new SiteInfoCallback(this));
  }
}
