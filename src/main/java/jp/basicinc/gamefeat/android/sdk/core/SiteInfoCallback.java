package jp.basicinc.gamefeat.android.sdk.core;

/**
 * The first run's uuid report, whose reply holds the ads: told to the app like any ads request.
 */
class SiteInfoCallback extends AdsCallback {
  SiteInfoCallback(DeviceIdTask task) {
    super(task.session);
  }
}
