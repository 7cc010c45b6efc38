/*
 * Handles web events for the main ad activity's page. It shows the loading dialog when a page
 * starts and hides it when the page finishes, and closes the activity on back. Market, browser and
 * other links are handed to the session, and non-GameFeat links open in a child activity. An
 * update request retries the last page, or builds the first one.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import jp.basicinc.gamefeat.android.sdk.core.AdInfo;

class ParentWebListener implements WebEventListener {
  final GameFeatAppActivity activity;

  ParentWebListener(GameFeatAppActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onUpdateRequested() {

    // ページを読み込み直す
    if (activity.webView.url.length() > 0) {
      // リトライ
      activity.webView.reloadPage();
    } else {
      activity.webView.loadPage(activity.session.buildRequestUrl(activity.getRequestParams()));
    }
  }

  @Override
  public void onPageLoaded(WebView view, String url) {
    if (activity.loadingDialog.isShowing()) {
      activity.loadingDialog.dismiss();
    }
  }

  @Override
  public void onPageStart(WebView view, String url, Bitmap favicon) {
    if (!activity.loadingDialog.isShowing()) {
      activity.loadingDialog.show();
    }
  }

  @Override
  public void onMarketLink(String uri) {
    AdInfo adInfo = activity.session.parseAdInfo(uri);
    // The full link is passed along with the ad info parsed from it.
    activity.session.openMarketForAd(activity, adInfo, uri);
  }

  @Override
  public void onBackRequested() {
    activity.finish();
    return;
  }

  @Override
  public void onOtherUrl(WebView view, String uri) {
    // Links outside the GameFeat scheme open in a new child activity through the "url" extra;
    // GameFeat-scheme links are parsed as deep links and opened for the ad.
    boolean isNotGameFeatScheme = activity.session.isNotGameFeatScheme(uri);
    if (isNotGameFeatScheme) {
      // 子画面でURLを開く
      Intent newIntent =
          new Intent(activity, GameFeatAppChildActivity.class);
      newIntent.putExtra("url", uri);
      activity.startActivity(newIntent);
    } else {
      // DeepLinkを処理します
      AdInfo adInfoDeep = activity.session.parseDeepLink(uri);
      activity.session.openMarketForAd(activity, adInfoDeep);
    }
  }

  @Override
  public void onBrowserLink(String uri) {
    String urlParam = activity.session.extractUrlParam(uri);
    // An empty url parameter means nothing opens; otherwise the extracted URL, not the full link,
    // is opened for the ad.
    if (urlParam.length() > 0) {
      AdInfo browserAdInfo = activity.session.parseAdInfo(uri);
      activity.session.openMarketForAd(activity, browserAdInfo, urlParam);
    }
  }

  @Override
  public void onError(
    WebView view,
    int errorCode,
    String description,
    String failingUrl) {}
}
