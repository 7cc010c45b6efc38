package jp.basicinc.gamefeat.android.sdk.view;

import android.view.View;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;

class AdItemClickListener implements View.OnClickListener {
  final AdItemView owner;

  AdItemClickListener(AdItemView adItemView) {
    this.owner = adItemView;
  }

  @Override
  public void onClick(View v) {
    // Nothing happens until loadAd sets redirectUrl; reset clears it.
    if (owner.redirectUrl != null) {
      String redirectUrl = owner.redirectUrl;
      if (owner.fromPopup) {
        // For example, "a=1" becomes "a=1&from_popup=1".
        redirectUrl += "&from_popup=1";
      }
      // Only the link types "gfbrowser" and "gamefeat" open anything; both log and open the same
      // way.
      GameFeatSdk session = GameFeatSdk.getInstance(owner.context);

      // extBrowser(gfbrowser)の場合とdeeplink(gamefeat)の場合判定
      if (owner.linkType.compareTo("gfbrowser") == 0) {
        // ログ
        session.saveCpiEntry(owner.packageName, owner.adId,
            "ad_icon_");
        session.openUri(owner.context, redirectUrl);
      } else if (owner.linkType.compareTo("gamefeat") == 0) {
        // ログ
        session.saveCpiEntry(owner.packageName, owner.adId,
            "ad_icon_");
        session.openUri(owner.context, redirectUrl);
      }
    }
  }
}
