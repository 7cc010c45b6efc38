package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Once a new uuid is saved, the app's callback is told and the ad list is requested with it.
 */
class ConnectCallback extends AdsCallback {
  ConnectCallback(GameFeatSdk session) {
    super(session);
  }

  @Override
  public void onSuccess() {
    super.onSuccess();
    session.requestAds();
  }
}
