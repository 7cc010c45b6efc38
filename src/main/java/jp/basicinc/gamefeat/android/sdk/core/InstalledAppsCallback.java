package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Tells the callback how the installed-apps report went; its reply holds nothing to keep.
 */
class InstalledAppsCallback implements SessionListener {
  private final ResponseCallback callback;
  final GameFeatSdk session;

  InstalledAppsCallback(GameFeatSdk session, ResponseCallback callback) {
    this.session = session;
    this.callback = callback;
  }

  public void onStart() {
    callback.onStart();
  }

  public void onLoaded(String response) {
    callback.onSuccess();
  }

  public void onFinish() {
    callback.onFinish();
  }

  public void onFailed() {
    callback.onFailed();
  }
}
