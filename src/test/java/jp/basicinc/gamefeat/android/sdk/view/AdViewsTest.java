/*
 * Robolectric tests of the SDK's views: icon cells, popup dialogs, banners and the wall button,
 * each run after started() against the fake ad server of the shared test base. Tests wait with
 * Idle.until until images have loaded or requests were recorded, then check what the views show,
 * which link was opened and which pending conversion entries were stored. Popup callbacks are
 * recorded in told, so their order can be compared as one list.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;
import jp.basicinc.gamefeat.android.sdk.view.callback.PopupCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Idle;
import testsupport.OfferWallTest;

public class AdViewsTest extends OfferWallTest {
  final List<String> told = new ArrayList<String>();
  final PopupCallback popupCallback = new PopupCallback() {
    public void onShow() { told.add("show"); }
    public void onClosed() { told.add("closed"); }
    public void onExit() { told.add("exit"); }
    public void onDismiss() { told.add("dismiss"); }
  };

  /**
   * Returns null while the view shows no bitmap drawable, which lets the waits poll until an image
   * arrives.
   */
  static Bitmap image(ImageView view) {
    return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
  }

  /**
   * Ties a new icon cell to the session and gives it a fixed 100 by 100 layout, so it has a size
   * before images are bound.
   */
  AdItemView icon(GameFeatSdk sdk) {
    AdItemView icon = new AdItemView(host);
    icon.attachSession(sdk);
    icon.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    icon.layout(0, 0, 100, 100);
    return icon;
  }

  @Test
  public void iconsAreBoundOnRefreshAndAClickSavesTheEntryAndOpensTheLink() throws Exception {
    GameFeatSdk sdk = started();
    AdItemView first = icon(sdk);
    AdItemView second = icon(sdk);
    // A one-second refresh and onResume start the refresh; waiting for a second all-ads request
    // proves a refresh ran.
    sdk.setRefreshSeconds(1);
    sdk.onResume();
    Idle.until(() -> image(first.imageView) != null && image(second.imageView) != null
        && api.received("requestAdsAll.json").size() == 2);
    assertEquals(1, api.received("/reportIconMediaImp.json?site_id=1234").size());
    // The refresh request names the icons already shown, 201 to 203.
    assertTrue(api.received("requestAdsAll.json").get(1).line.contains("&icon=201,202,203&"));
    assertEquals("Sky Race", first.titleView.getText().toString());
    // The bound image is 80 pixels wide inside the 100-pixel cell.
    assertEquals(80, image(first.imageView).getWidth());

    first.performClick();
    assertEquals("https://www.gamefeat.net/go/201", opened());
    // The click stores an entry for the package with the ad_icon_ prefix before any conversion.
    assertTrue(prefs().getString("cpi", "").contains("\"com.example.sky\":{\"ad_id\":\"ad_icon_201\""));

    sdk.onPause();
    // Visibility is checked on the second cell to show the switch is not limited to the first one.
    sdk.hideIcons();
    assertEquals(View.GONE, second.getVisibility());
    sdk.showIcons();
    assertEquals(View.VISIBLE, second.getVisibility());
  }

  @Test
  public void iconsWithoutTextAndAFailedImageLeaveTheTitleEmpty() throws Exception {
    GameFeatSdk sdk = started();
    // With text turned off, binding fills the image but leaves the title empty.
    sdk.setDisplayText(false);
    AdItemView icon = icon(sdk);
    sdk.bindIconViews(sdk.getIconArray());
    Idle.until(() -> image(icon.imageView) != null);
    assertEquals("", icon.titleView.getText().toString());

    sdk.setDisplayText(true);
    sdk.clearIconViews();
    AdItemView broken = icon(sdk);
    // This icon's image url has no usable image behind it; after its single image request,
    // linkType is null and the title stays empty even with text turned on.
    sdk.bindIconViews(new org.json.JSONArray("[{\"app_icon_url\":\"https://www.gamefeat.net/img/none.png\","
        + "\"redirect_url\":\"r\",\"app_name\":\"Gone\",\"link_type\":\"gfbrowser\",\"package_name\":\"p\",\"ad_id\":\"1\"}]"));
    Idle.until(() -> api.received("none.png").size() == 1 && broken.linkType == null);
    assertEquals("", broken.titleView.getText().toString());
  }

  PopupDialog popup() {
    // The latest dialog shown is taken as the popup under test.
    return (PopupDialog) ShadowDialog.getLatestDialog();
  }

  /**
   * Clicks the first child of the popup layout whose click listener is of the given class and
   * drains the main looper so the dismiss callback runs; fails when no child matches.
   */
  void click(PopupDialog dialog, Class<?> listener) {
    for (int i = 0; i < dialog.popupLayout.getChildCount(); i++) {
      View child = dialog.popupLayout.getChildAt(i);
      if (listener.isInstance(shadowOf(child).getOnClickListener())) {
        child.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError("no button for " + listener.getSimpleName());
  }

  @Test
  public void popupShowsTheBannerAndIconsAndItsDownloadOpensTheAd() throws Exception {
    GameFeatSdk sdk = started();
    sdk.showPopupAd(host, popupCallback);
    PopupDialog dialog = popup();
    assertTrue(dialog.isShowing());
    // Waits for the banner image and the four icon image requests of the popup.
    Idle.until(() -> image(dialog.bannerView) != null && api.received("img/icon.png").size() == 4);
    assertEquals(dialog.popupLayout, dialog.bannerView.getParent());

    click(dialog, PopupDownloadListener.class);
    assertEquals("https://www.gamefeat.net/go/301", opened());
    assertTrue(prefs().getString("cpi", "").contains("\"com.example.castle\":{\"ad_id\":\"ad_popup_301\""));
    // Download tells dismiss after show, with no closed in between.
    assertEquals("[show, dismiss]", told.toString());
  }

  @Test
  public void popupButtonsTellTheCallbackInTheirOrder() throws Exception {
    GameFeatSdk sdk = started();
    sdk.showPopupAd(host, popupCallback);
    click(popup(), PopupCloseListener.class);
    sdk.showExitPopupAd(host, popupCallback);
    click(popup(), PopupCancelClickListener.class);
    sdk.showExitPopupAd(host, popupCallback);
    click(popup(), PopupExitClickListener.class);
    // Each popup tells show first and dismiss last; close and cancel both tell closed in between,
    // while exit tells exit.
    assertEquals("[show, closed, dismiss, show, closed, dismiss, show, exit, dismiss]", told.toString());
  }

  @Test
  public void landscapeExitPopupHasNoCancelAndItsExitEndsTheActivity() throws Exception {
    // Landscape qualifiers make the next popup use its non-portrait layout.
    RuntimeEnvironment.setQualifiers("+land");
    GameFeatSdk sdk = started();
    sdk.showExitPopup(host);
    PopupDialog dialog = popup();
    assertTrue(!dialog.portrait && dialog.isShowing());
    for (int i = 0; i < dialog.popupLayout.getChildCount(); i++) {
      // No child of the landscape exit popup has a cancel listener.
      assertTrue(!(shadowOf(dialog.popupLayout.getChildAt(i)).getOnClickListener() instanceof PopupCancelClickListener));
    }
    click(dialog, PopupExitClickListener.class);
    assertTrue(host.isFinishing());
  }

  @Test
  public void popupWithoutNetworkOrStoredAdTellsTheCallbackItClosed() throws Exception {
    GameFeatSdk sdk = started();
    // An empty stored popup list leaves nothing to show, so the first call tells closed; after
    // going offline the next two calls tell closed as well.
    prefs().edit().putString("json_popups", "{}").commit();
    sdk.showPopupAd(host, popupCallback);
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    sdk.showPopupAd(host, popupCallback);
    sdk.showExitPopupAd(host, popupCallback);
    assertEquals("[closed, closed, closed]", told.toString());
  }

  @Test
  public void bannersReplaceTheirTemplateWithTheServedImage() throws Exception {
    started();
    BannerView banner = new BannerView(host);
    RectBannerView rect = new RectBannerView(host);
    // The bitmap shown before any load is kept, so the wait can tell when it is replaced.
    Bitmap template = image(banner);
    assertNotNull(template);
    assertNotNull(image(rect));
    // The rect banner is done once its image is 250 pixels high.
    Idle.until(() -> api.received("requestRectBanner").size() == 1 && image(banner) != template && image(rect).getHeight() == 250);
    assertEquals("GET /api/v1/requestBanner?uuid=u1&site_id=1234", api.received("requestBanner").get(0).line);
    assertNotSame(template, image(banner));
  }

  @Test
  public void wallButtonTakesItsIdAndImageAndOpensItsWall() throws Exception {
    GameFeatSdk sdk = started();
    AdButtonView button = new AdButtonView(host);
    sdk.requestWallButtonTag(button, "title");
    Idle.until(() -> image(button.getImageView()) != null);
    // The tag given to requestWallButtonTag is sent as tag=title.
    assertEquals(1, api.received("/requestWallBtn.json?uuid=u1&site_id=1234&tag=title").size());
    assertEquals("7", button.getBtnId());
    // The served button id is kept both on the view and in the session.
    assertEquals("7", sdk.getButtonId());
    ((ViewGroup) button).getChildAt(0).performClick();
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(GameFeatAppActivity.class.getName(), intent.getComponent().getClassName());
    // Clicking the button's first child opens the wall with the button id as an extra.
    assertEquals("7", intent.getStringExtra(GameFeatSdk.KEY_BTN_ID));
  }
}
