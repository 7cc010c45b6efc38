package jp.basicinc.gamefeat.android.sdk.core;

/**
 * The refresh of the stored custom ads that getCustomAds starts.
 */
class CustomsCallback extends AdsCallback {
  CustomsCallback(GameFeatSdk session) {
    super(session);
  }
}
