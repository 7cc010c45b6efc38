package jp.jalnelin.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import standin.AdKitServer;
import testsupport.Idle;
import testsupport.SdkTestRunner;

@RunWith(SdkTestRunner.class)
public class InterstitialAdTest {
  AdKitServer server;
  Activity activity;
  /**
   * told gets events from the listener passed to setListener, shown from the one passed to each
   * show call; JUnit builds a new test instance per method, so both start empty.
   */
  final List<String> told = new ArrayList<String>();
  final List<String> shown = new ArrayList<String>();
  InterstitialAd ad;

  /**
   * Each callback appends a fixed word, and errors become "error:" plus the code's string form, so
   * tests can compare list.toString() against text such as "[loaded, show, close]".
   */
  static AdListener recorder(final List<String> events) {
    return new AdListener() {
      public void onLoaded() { events.add("loaded"); }
      public void onError(AdErrorCode error) { events.add("error:" + error); }
      public void onShow() { events.add("show"); }
      public void onClose() { events.add("close"); }
    };
  }

  @Before
  public void setUp() throws Exception {
    server = AdKitServer.get();
    // get() hands back one shared server for every test, so clearing its received requests and
    // pending failNext entries keeps request counts from carrying over between tests.
    server.clear();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** A spot set going through the public entry, its three ads loading. */
  List<WebAdView> load(String spotId) throws Exception {
    ad = new InterstitialAd();
    ad.setListener(recorder(told));
    ad.init(activity, "p1", "m1", spotId);
    ad.load(activity);
    // Keeps idling until every ad has either failed or had its WebView given a URL (CPC ads) or an
    // HTML string (DSP ads); Idle fails the test after 15 s.
    Idle.until(() -> {
      for (AdData each : ad.spot.ads) {
        ShadowWebView page = shadowOf(((WebAdView) each).webView);
        if (each.getState() != AdState.ERROR && page.getLastLoadedUrl() == null && page.getLastLoadDataWithBaseURL() == null) {
          return false;
        }
      }
      return true;
    });
    List<WebAdView> views = new ArrayList<WebAdView>();
    for (AdData each : ad.spot.ads) {
      views.add((WebAdView) each);
    }
    return views;
  }

  /** The ad page navigating to adkit://command, as the stand-in's page does. */
  static void page(WebAdView view, String command) {
    // Calls shouldOverrideUrlLoading directly because Robolectric's WebView runs no page script;
    // idling afterwards lets posted callbacks run before the caller asserts.
    shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, "adkit://" + command);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void dspAdLoadsShowsAsDialogAndClosesFromItsPage() throws Exception {
    List<WebAdView> views = load("dsp");
    assertTrue(shadowOf(views.get(0).webView).getLastLoadDataWithBaseURL().data.contains("adkit://loaded"));
    assertFalse(told.contains("loaded"));
    page(views.get(0), "loaded");
    assertEquals("[loaded]", told.toString());

    ad.show(activity, recorder(shown));
    assertTrue(ad.spot.dialog.isShowing());
    WebAdView showing = showing();
    assertEquals("javascript:ShowComplete();", shadowOf(showing.webView).getLastLoadedUrl());
    // While shown, the activity is held in portrait; closing returns it to UNSPECIFIED, as checked
    // below.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

    page(showing, "close");
    assertNull(ad.spot.dialog);
    assertEquals(AdState.DISPLAYED, showing.getState());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    assertEquals("[loaded, show, close]", told.toString());
    // After the close, a fresh load is expected to raise the bidder count to exactly one more than
    // before.
    int bids = server.received("bidder.ashx").size();
    ad.load(activity);
    Idle.until(() -> server.received("bidder.ashx").size() == bids + 1);
  }

  @Test
  public void cpcAdIsAskedBeforeShowingAndCarriesTheSpotAndSettings() throws Exception {
    InterstitialAd.setTestMode(true);
    InterstitialAd.setAppId("app-9");
    List<WebAdView> views = load("cpc");
    // Test mode is turned off once the request carrying "test":true has been sent.
    InterstitialAd.setTestMode(false);
    String body = server.received("cpc.ashx").get(0).body;
    assertTrue(body, body.contains("\"pid\":\"p1\"") && body.contains("\"sid\":\"cpc\"") && body.contains("\"test\":true"));
    WebAdView view = views.get(0);
    assertEquals(AdKitServer.BASE + "/ad/a1", shadowOf(view.webView).getLastLoadedUrl());
    assertTrue(view.buildAdData().contains("\"adoptparam\":\"promo=winter\""));
    assertFalse(ad.isDisplayable());
    page(view, "loaded");
    assertTrue(ad.isDisplayable());

    ad.show(activity, recorder(shown));
    assertTrue(shadowOf(view.webView).getLastLoadedUrl().startsWith("javascript:ShowAdBefore('appid=app-9&o=p&w="));
    assertFalse(ad.spot.dialog.isShowing());
    page(view, "show");
    assertTrue(ad.spot.dialog.isShowing());
    ad.close();
    assertNull(ad.spot.dialog);
    assertEquals(AdState.DISPLAYED, view.getState());
  }

  @Test
  public void viewAdIsAddedToTheActivityAndRemovedOnClose() throws Exception {
    WebAdView view = load("cpc-view").get(0);
    page(view, "loaded");
    ad.show(activity, recorder(shown));
    page(view, "show");
    assertNotNull(activity.findViewById(985478646));
    // The resize query sets the container's width and the WebView's top padding.
    page(view, "resize?top=10&left=5&width=300&height=250");
    assertEquals(300, view.container.getLayoutParams().width);
    assertEquals(10, view.webView.getPaddingTop());
    page(view, "close");
    assertNull(activity.findViewById(985478646));
    assertEquals("[loaded, show, close]", told.toString());
    assertEquals(AdState.DISPLAYED, view.getState());
  }

  @Test
  public void clickOpensTheTargetItsRedirectLeadsTo() throws Exception {
    WebAdView view = load("cpc").get(0);
    page(view, "click?url=" + java.net.URLEncoder.encode(AdKitServer.BASE + "/go/a1", "UTF-8"));
    // pendingUrl empties once the /go/ redirect has been followed; the started activity's data is
    // then the redirect's target.
    Idle.until(() -> view.pendingUrl.isEmpty());
    assertEquals("market://details?id=com.example.castle", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
  }

  /** The ad that the last show is displaying. */
  WebAdView showing() {
    for (AdData each : ad.spot.ads) {
      // The ad being shown is the one whose listener is the spot's currentCallback.
      if (each.listener == ad.spot.currentCallback) {
        return (WebAdView) each;
      }
    }
    throw new AssertionError("no ad showing");
  }

  void showAll(int times) {
    for (int i = 0; i < times; i++) {
      ad.show(activity, recorder(shown));
      idle();
    }
  }

  @Test
  public void showsWithinTheIntervalAreSkipped() throws Exception {
    for (WebAdView each : load("cpc-interval")) {
      page(each, "loaded");
    }
    showAll(1);
    page(showing(), "show");
    ad.close();
    // This second show falls within the spot's interval, so no dialog opens and the show listener
    // gets nothing more.
    showAll(1);
    assertNull(ad.spot.dialog);
    assertEquals("[loaded]", shown.toString());
  }

  @Test
  public void theSkipCountPassesOverThatManyShows() throws Exception {
    for (WebAdView each : load("cpc-skip")) {
      page(each, "loaded");
    }
    // The first two shows are passed over; only the third opens a dialog.
    showAll(2);
    assertNull(ad.spot.dialog);
    showAll(1);
    assertNotNull(ad.spot.dialog);
    assertEquals("[loaded, loaded]", shown.toString());
  }

  @Test
  public void unreadableRepliesAndRefusedSpotsReachTheListener() throws Exception {
    load("no-such-spot");
    // An unknown spot gets an empty reply, and the listener hears RESPONSE.
    Idle.until(() -> told.contains("error:RESPONSE"));
    told.clear();
    load("broken");
    Idle.until(() -> told.contains("error:RESPONSE"));

    told.clear();
    load("denied");
    Idle.until(() -> told.contains("error:AUTHORITY"));
    int requests = server.received("cpc.ashx").size();
    for (AdData each : ad.spot.ads) {
      // Dating the ads at the epoch puts them far past any retry wait, yet a spot refused with
      // AUTHORITY sends no new CPC request; the sleep gives a stray request time to arrive.
      each.createdDate = new Date(0);
    }
    ad.load(activity);
    Thread.sleep(200);
    assertEquals(requests, server.received("cpc.ashx").size());
  }

  @Test
  public void defaultAdsAndThreeTargetingMissesAreNotDelivered() throws Exception {
    load("default");
    Idle.until(() -> told.contains("error:NOT_DELIVERY_AD"));
    told.clear();
    load("untargeted");
    Idle.until(() -> told.contains("error:NOT_DELIVERY_AD"));
    // The last CPC request posts the campaigns already missed, c7 and c8, as its skip list.
    assertTrue(server.received("cpc.ashx").get(server.received("cpc.ashx").size() - 1).body.contains("\"skip\":\"c7,c8\""));

    WebAdView matched = load("targeted").get(0);
    assertEquals(AdKitServer.BASE + "/ad/a6", shadowOf(matched.webView).getLastLoadedUrl());
  }

  @Test
  public void failedAdsAreRetriedOnlyAfterAMinuteAndExpiredOnesAreNotShown() throws Exception {
    load("no-such-spot");
    int requests = server.received("bidder.ashx").size();
    ad.load(activity);
    Thread.sleep(200);
    assertEquals(requests, server.received("bidder.ashx").size());
    for (AdData each : ad.spot.ads) {
      // Dating the failed ads 61 s back passes the one-minute retry wait, so each of the three
      // sends a bidder request.
      each.createdDate = new Date(System.currentTimeMillis() - 61000);
    }
    ad.load(activity);
    Idle.until(() -> server.received("bidder.ashx").size() == requests + 3);

    List<WebAdView> views = load("dsp");
    for (WebAdView each : views) {
      // With every expiry in the past, show reports AD_NOT_READY and marks the ad EXPIRED.
      each.expireDate = new Date(System.currentTimeMillis() - 1);
    }
    told.clear();
    ad.show(activity, recorder(shown));
    idle();
    assertTrue(told.contains("error:AD_NOT_READY"));
    assertEquals(AdState.EXPIRED, views.get(0).getState());
  }

  @Test
  public void aStoppedSpotLoadsNothing() throws Exception {
    load("dsp");
    ad.stop();
    int requests = server.received("bidder.ashx").size();
    for (AdData each : ad.spot.ads) {
      // DISPLAYED ads would be loaded again, but after stop the load sends no bidder request.
      each.setState(AdState.DISPLAYED);
    }
    ad.load(activity);
    Thread.sleep(200);
    assertEquals(requests, server.received("bidder.ashx").size());
  }
}
