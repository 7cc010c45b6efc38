/*
 * Robolectric tests of the SDK's full-screen activities: the offer wall, its child page screen and
 * the overlay, each built from the intent the SDK started or from one made here. Tests read back
 * the URL or HTML that the activity's WebView loaded and feed links to its WebViewClient to check
 * which handler each one reaches.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;
import jp.basicinc.gamefeat.android.sdk.model.AdType;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.Idle;
import testsupport.OfferWallTest;

public class ScreensTest extends OfferWallTest {
  /**
   * Starts the wall for button 7 through the session, then builds the activity from the exact
   * intent that was started, so the wall sees the extras that intent carries.
   */
  GameFeatAppActivity wall(GameFeatSdk sdk) {
    sdk.startButtonActivity(host, "7");
    Intent intent = shadowOf(app).getNextStartedActivity();
    return Robolectric.buildActivity(GameFeatAppActivity.class, intent).setup().get();
  }

  @Test
  public void wallScreenLoadsTheWallOfItsButton() throws Exception {
    GameFeatAppActivity wall = wall(started());
    // The wall URL joins the saved id, the site, the app version and the button id taken from the
    // intent.
    assertEquals("https://www.gamefeat.net/api/v1/requestAds?uuid=u1&site_id=1234&site_ver=1.0&btn_id=7&sdk_ver=3.3.0",
        shadowOf(wall.webView).getLastLoadedUrl());
  }

  @Test
  public void anAdTypeOpensItsOwnWallForItsOwnSite() throws Exception {
    started().startAdsActivity(host, new AdType("https://www.gamefeat.net/api/v1/requestAds", "999"));
    // The added site id 555 does not win: the wall URL carries 999 from the AdType.
    Intent intent = shadowOf(app).getNextStartedActivity().putExtra(GameFeatSdk.KEY_SITE_ID, "555");
    GameFeatAppActivity wall = Robolectric.buildActivity(GameFeatAppActivity.class, intent).setup().get();
    assertEquals("https://www.gamefeat.net/api/v1/requestAds?uuid=u1&site_id=999&site_ver=1.0&btn_id=&sdk_ver=3.3.0",
        shadowOf(wall.webView).getLastLoadedUrl());
  }

  @Test
  public void wallLinksReachTheirHandlers() throws Exception {
    GameFeatAppActivity wall = wall(started());
    WebViewClient client = shadowOf(wall.webView).getWebViewClient();
    // The loading dialog is shown while a page starts and hidden once it finishes.
    client.onPageStarted(wall.webView, wall.webView.url, null);
    assertTrue(wall.loadingDialog.isShowing());
    client.onPageFinished(wall.webView, wall.webView.url);
    assertFalse(wall.loadingDialog.isShowing());

    // Each link kind reaches the same handler as in the session tests; three click reports are
    // awaited for these four links.
    client.shouldOverrideUrlLoading(wall.webView, "market://details?id=com.example.puzzle&ad_id=401");
    assertEquals("market://details?id=com.example.puzzle&ad_id=401", opened());
    client.shouldOverrideUrlLoading(wall.webView, "https://www.gamefeat.net/gfbrowser?url=https%3A%2F%2Fw.example%2F&ad_id=2");
    assertEquals("https://w.example/", opened());
    client.shouldOverrideUrlLoading(wall.webView, "gamefeat://open?id=com.example.farm&ad_id=403");
    assertEquals("market://details?id=com.example.farm", opened());
    client.shouldOverrideUrlLoading(wall.webView, "https://www.gamefeat.net/page");
    assertEquals("GameFeatAppChildActivity https://www.gamefeat.net/page", opened());
    Idle.until(() -> api.received("reportClick/").size() == 3);

    // A load error replaces the wall with the bundled error page.
    client.onReceivedError(wall.webView, -2, "offline", wall.webView.url);
    assertEquals("file:///android_asset/gamefeat_error.html", shadowOf(wall.webView).getLastLoadedUrl());
    // update reloads the wall request, and back finishes the activity.
    client.shouldOverrideUrlLoading(wall.webView, "gamefeat://update");
    assertTrue(shadowOf(wall.webView).getLastLoadedUrl().contains("requestAds?uuid=u1"));
    client.shouldOverrideUrlLoading(wall.webView, "gamefeat://back");
    assertTrue(wall.isFinishing());
  }

  @Test
  public void childScreenLoadsItsUrlAndStacksOtherPages() throws Exception {
    started();
    Intent intent = new Intent(host, GameFeatAppChildActivity.class).putExtra("url", "https://www.gamefeat.net/detail");
    GameFeatAppChildActivity child = Robolectric.buildActivity(GameFeatAppChildActivity.class, intent).setup().get();
    assertEquals("https://www.gamefeat.net/detail", shadowOf(child.webView).getLastLoadedUrl());
    WebViewClient client = shadowOf(child.webView).getWebViewClient();
    // Another page is not loaded in place; it opens a new child screen on top.
    client.shouldOverrideUrlLoading(child.webView, "https://www.gamefeat.net/more");
    assertEquals("GameFeatAppChildActivity https://www.gamefeat.net/more", opened());
    client.shouldOverrideUrlLoading(child.webView, "gamefeat://back");
    assertTrue(child.isFinishing());
  }

  @Test
  public void overlayShowsTheServedImageOverTheDefaultAndClosesOnAnyLink() throws Exception {
    started();
    // The landscape mode selects the 960 by 640 overlay image and its landscape fallback.
    Intent intent = new Intent(host, OverlayActivity.class).putExtra(OverlayActivity.EXTRA_DISPLAY_MODE, OverlayActivity.MODE_LANDSCAPE);
    OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, intent).setup().get();
    // The page WebView is the first child of the content root's first child.
    android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) ((android.view.ViewGroup)
        overlay.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
    // If the served image fails to load, the page falls back to the bundled landscape image.
    assertTrue(html.contains("this.src='gamefeat_overlay_l.png'"));
    assertTrue(html.contains("src=\"https://www.gamefeat.net/api/v1/requestOverlay?uuid=u1&site_id=1234&w=960&h=640&time="));
    // Width times 640 equals height times 960 within 960, so the page keeps the image's 3 to 2
    // shape.
    assertEquals(page.getLayoutParams().width * 640, page.getLayoutParams().height * 960, 960);
    // The click link finishes the overlay.
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "gamefeat://click");
    assertTrue(overlay.isFinishing());
  }
}
