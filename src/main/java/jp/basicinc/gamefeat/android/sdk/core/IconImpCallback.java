package jp.basicinc.gamefeat.android.sdk.core;

/**
 * An impression report: its reply holds nothing to act on.
 */
class IconImpCallback implements SessionListener {
  final GameFeatSdk session;

  IconImpCallback(GameFeatSdk session) {
    this.session = session;
  }

  public void onStart() {}

  public void onLoaded(String response) {}

  public void onFinish() {}

  public void onFailed() {}
}
