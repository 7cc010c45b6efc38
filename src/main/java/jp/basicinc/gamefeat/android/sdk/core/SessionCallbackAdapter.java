package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Forwards session events to a ResponseCallback.
 */
class SessionCallbackAdapter implements SessionListener {
  private final ResponseCallback events;
  final GameFeatSdk session;

  SessionCallbackAdapter(GameFeatSdk session, ResponseCallback callback) {
    this.session = session;
    this.events = callback;
  }

  public void onStart() {
    this.events.onStart();
  }

  /**
   * The response is parsed before success is reported; ads can be null here.
   */
  public void onLoaded(String ads) {
    this.session.parseAdsResponse(ads);
    this.events.onSuccess();
  }

  public void onFinish() {
    this.events.onFinish();
  }

  public void onFailed() {
    this.events.onFailed();
  }
}
