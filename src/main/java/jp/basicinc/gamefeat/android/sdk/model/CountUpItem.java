package jp.basicinc.gamefeat.android.sdk.model;

/**
 * One ad panel whose view count CountUpTask raises.
 */
public class CountUpItem {
  private final String id;

  public CountUpItem(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
