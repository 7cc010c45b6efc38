package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Ends one icon refresh: while the session is active, the next refresh is scheduled.
 */
class ImpRefreshCallback extends AdsCallback {
  ImpRefreshCallback(GameFeatSdk session) {
    super(session);
  }

  @Override
  public void onFinish() {
    super.onFinish();
    if (session.active) {
      session.startTimer();
    }
  }
}
