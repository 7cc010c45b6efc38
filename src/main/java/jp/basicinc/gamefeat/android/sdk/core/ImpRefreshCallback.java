package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Ends one timed icon refresh, which the app did not ask for and is not told of: while the
 * session is active, the next refresh is scheduled.
 */
class ImpRefreshCallback implements ResponseCallback {
  final GameFeatSdk session;

  ImpRefreshCallback(GameFeatSdk session) {
    this.session = session;
  }

  public void onStart() {}

  public void onSuccess() {}

  public void onFinish() {
    if (session.active) {
      session.startTimer();
    }
  }

  public void onFailed() {}
}
