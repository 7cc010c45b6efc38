package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Passes the outcome of an ads request on to the callback the app registered, if any.
 */
class AdsCallback implements ResponseCallback {
  final GameFeatSdk session;

  AdsCallback(GameFeatSdk session) {
    this.session = session;
  }

  public void onStart() {
    if (session.responseCallback != null) {
      session.responseCallback.onStart();
    }
  }

  public void onSuccess() {
    if (session.responseCallback != null) {
      session.responseCallback.onSuccess();
    }
  }

  public void onFinish() {
    if (session.responseCallback != null) {
      session.responseCallback.onFinish();
    }
  }

  public void onFailed() {
    if (session.responseCallback != null) {
      session.responseCallback.onFailed();
    }
  }
}
