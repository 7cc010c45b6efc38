/*
 * Bridges a request task's SessionListener events to a ResponseCallback, storing the uuid from a
 * successful reply on the session and saving it before reporting success.
 */
package jp.basicinc.gamefeat.android.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the uuid of a requestUUID reply ({"uuid": "..."}); a reply without one is a failure.
 */
class UuidCallback implements SessionListener {
  private final ResponseCallback callback;
  final GameFeatSdk session;

  UuidCallback(GameFeatSdk session, ResponseCallback callback) {
    this.session = session;
    this.callback = callback;
  }

  public void onStart() {
    callback.onStart();
  }

  public void onLoaded(String response) {
    try {
      // getString throws for a reply that is not JSON or lacks "uuid", turning it into onFailed;
      // the task's onFinish still follows.
      session.uuid = new JSONObject(response).getString("uuid");
      session.saveUuid(session.uuid);
      callback.onSuccess();
    } catch (JSONException e) {
      callback.onFailed();
    }
  }

  public void onFinish() {
    callback.onFinish();
  }

  public void onFailed() {
    callback.onFailed();
  }
}
