package jp.basicinc.gamefeat.android.sdk.core;

/**
 * The ids a clicked ad link carries: pid, ad id, design id and button id.
 */
public class AdInfo {
  private final String id;
  private final String adId;
  private final String designId;
  private final String btnId;

  public AdInfo(String id, String adId, String designId, String btnId) {
    this.id = id;
    this.adId = adId;
    this.designId = designId;
    this.btnId = btnId;
  }

  public String getId() {
    return id;
  }

  public String getAdId() {
    return adId;
  }

  public String getDesignId() {
    return designId;
  }

  public String getBtnId() {
    return btnId;
  }
}
