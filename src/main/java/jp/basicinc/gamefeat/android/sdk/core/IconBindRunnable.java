/*
 * Captures one icon ad's fields so that loadAd on its AdItemView can run later as a Runnable, such
 * as one posted to the main thread.
 */
package jp.basicinc.gamefeat.android.sdk.core;

import jp.basicinc.gamefeat.android.sdk.view.AdItemView;

/**
 * Loads one icon ad into its view on the main thread.
 */
class IconBindRunnable implements Runnable {
  private final AdItemView view;
  private final String iconUrl;
  private final String redirectUrl;
  private final String linkType;
  private final String appName;
  private final String packageName;
  private final String adsId;
  final GameFeatSdk session;

  IconBindRunnable(GameFeatSdk session, AdItemView view, String iconUrl, String redirectUrl,
      String linkType, String appName, String packageName, String adsId) {
    this.session = session;
    this.view = view;
    this.iconUrl = iconUrl;
    this.redirectUrl = redirectUrl;
    this.linkType = linkType;
    this.appName = appName;
    this.packageName = packageName;
    this.adsId = adsId;
  }

  public void run() {
    // Passes the fields in loadAd's parameter order: icon URL, redirect URL, link type, app name,
    // package name, ads id.
    view.loadAd(iconUrl, redirectUrl, linkType, appName, packageName, adsId);
  }
}
