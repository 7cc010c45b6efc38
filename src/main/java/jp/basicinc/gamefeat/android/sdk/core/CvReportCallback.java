package jp.basicinc.gamefeat.android.sdk.core;

import org.json.JSONObject;

/**
 * A reported conversion leaves the stored CPI entries; a failed report keeps its entry with the
 * conversion time set, so reportPendingConversions sends it again.
 */
class CvReportCallback implements SessionListener {
  private final String pid;
  private final long time;
  final GameFeatSdk session;

  CvReportCallback(GameFeatSdk session, String pid, long time) {
    this.session = session;
    this.pid = pid;
    this.time = time;
  }

  public void onStart() {}

  public void onLoaded(String response) {
    JSONObject cpi = session.loadCpi();
    if (cpi != null) {
      cpi.remove(pid);
      session.getPrefs().edit().putString("cpi", cpi.toString()).commit();
    }
  }

  public void onFinish() {}

  public void onFailed() {
    JSONObject cpi = session.loadCpi();
    JSONObject item = cpi == null ? null : cpi.optJSONObject(pid);
    if (item != null) {
      try {
        item.put("cv_time", time == 0 ? System.currentTimeMillis() : time);
        session.getPrefs().edit().putString("cpi", cpi.toString()).commit();
      } catch (Exception e) {
      }
    }
  }
}
