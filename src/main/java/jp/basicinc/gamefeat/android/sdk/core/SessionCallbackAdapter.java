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
   * The response is parsed and stored before success is reported; a reply that is not the ads
   * JSON is a failure and leaves the stored ads as they were.
   */
  public void onLoaded(String ads) {
    if (this.session.parseAdsResponse(ads)) {
      this.events.onSuccess();
    } else {
      this.events.onFailed();
    }
  }

  public void onFinish() {
    this.events.onFinish();
  }

  public void onFailed() {
    this.events.onFailed();
  }
}
