/*
 * Builds a GameFeatSdk session for an ad activity from the intent that launched it. It records the
 * site version, checks for a saved uuid, then picks the site ID and ad type.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.app.Activity;
import android.content.Intent;

import jp.basicinc.gamefeat.android.sdk.model.AdType;
import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;

public class AdActivityBase extends Activity {

  public AdActivityBase() {
    super();
  }

  protected GameFeatSdk createSession(Activity activity) {
    GameFeatSdk session = new GameFeatSdk();
    // バージョンの保存
    session.updateSiteVersion(activity);
    // The saved uuid, which the page URLs carry.
    session.hasUuid();

    // インテントから値の取得を行う
    Intent intent = this.getIntent();
    // サイトID の取得
    String siteId = intent.getStringExtra("siteID");
    // The intent's siteID extra wins; without it the stored site ID is loaded.
    if (siteId != null) {
      session.setSiteId(siteId);
    } else {
      session.loadSiteId();
    }

    // 広告タイプの取得と保存
    AdType adsType = (AdType) intent.getSerializableExtra("adsType");
    if (adsType != null) {
      session.setAdsType(adsType);

      // 広告タイプに siteId が指定されていれば設定.
      String sId = adsType.getSiteId();
      // A site ID carried by the ad type is set last, so it overrides both the intent extra and
      // the stored value.
      if (sId != null) {
        session.setSiteId(adsType.getSiteId());
      }
    } else {
      // Without an adsType extra, AdType.DEFAULT is used.
      session.setAdsType(AdType.DEFAULT);
    }
    return session;
  }
}
