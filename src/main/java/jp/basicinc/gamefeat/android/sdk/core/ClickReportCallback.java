package jp.basicinc.gamefeat.android.sdk.core;

/**
 * A click report: like an impression report, its reply holds nothing to act on.
 */
class ClickReportCallback extends IconImpCallback {
  ClickReportCallback(GameFeatSdk session) {
    super(session);
  }
}
