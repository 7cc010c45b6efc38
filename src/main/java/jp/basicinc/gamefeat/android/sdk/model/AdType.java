package jp.basicinc.gamefeat.android.sdk.model;

import java.io.Serializable;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;

/**
 * Which offer wall a screen opens: its page URL, and a site id that overrides the app's when set.
 */
public class AdType implements Serializable {
  public static final AdType DEFAULT = new AdType(GameFeatSdk.API_BASE_URL + "requestAds", null);

  private final String url;
  private final String siteId;

  public AdType(String url, String siteId) {
    this.url = url;
    this.siteId = siteId;
  }

  public String getUrl() {
    return url;
  }

  public String getSiteId() {
    return siteId;
  }
}
