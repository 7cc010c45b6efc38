package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Once a new uuid is saved, the ad list is requested with it.
 */
class ConnectCallback extends AdsCallback {
  ConnectCallback(GameFeatSdk session) {
    super(session);
  }

  @Override
  public void onSuccess() {
    session.requestAds();
  }
}
