package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.view.View;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;

class AdItemClickListener implements View.OnClickListener {
  final AdItemView owner;

  AdItemClickListener(AdItemView adItemView) {
    this.owner = adItemView;
  }

  @Override
  public void onClick(View arg0) {
    // Nothing happens until loadAd sets urlSuffix; reset clears it.
    if (owner.urlSuffix != null) {
      String urlSuffix = owner.urlSuffix;
      if (owner.fromPopup) {
        // For example, "a=1" becomes "a=1&from_popup=1".
        urlSuffix += "&from_popup=1";
      }
      // Only the url values "gfbrowser" and "gamefeat" open anything; both log and open the same
      // way.
      GameFeatSdk session = GameFeatSdk.getInstance((Context) owner.context);

      // extBrowser(gfbrowser)の場合とdeeplink(gamefeat)の場合判定
      if (owner.url.compareTo("gfbrowser") == 0) {
        // ログ
        session.saveCpiEntry(owner.type, owner.linkId,
            "ad_icon_");
        session.openUri(owner.context, urlSuffix);
      } else if (owner.url.compareTo("gamefeat") == 0) {
        // ログ
        session.saveCpiEntry(owner.type, owner.linkId,
            "ad_icon_");
        session.openUri(owner.context, urlSuffix);
      }
    }
  }
}
