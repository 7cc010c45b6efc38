/*
 * Robolectric tests of the SDK session core: starting, fetching ads, handling ad links and
 * reporting conversions, all run against the fake ad server of the shared test base. Each test
 * drives the session, waits with Idle.until for background work to reach a state, then checks the
 * requests the fake server recorded, the listener events and the stored preferences. Most tests
 * begin from started(), whose requests show the saved id u1 and site 1234.
 */
package jp.basicinc.gamefeat.android.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.basicinc.gamefeat.android.sdk.model.CountUpItem;
import jp.basicinc.gamefeat.android.sdk.task.CountUpTask;
import jp.basicinc.gamefeat.android.sdk.task.WaitForSessionTask;

import org.junit.Test;

import testsupport.Idle;
import testsupport.OfferWallTest;

public class GameFeatSdkTest extends OfferWallTest {
  @Test
  public void firstStartSavesAnIdReportsItAndStoresTheAds() throws Exception {
    app.getApplicationInfo().targetSdkVersion = 34; // refuses world-readable preferences
    GameFeatSdk sdk = GameFeatSdk.getInstance(host);
    sdk.setResponseCallback(recorder);
    sdk.start(host, true, true, true);
    // start works in the background, so the checks below wait until finish, the last recorded
    // event of a start.
    Idle.until(() -> events.contains("finish"));

    String uuid = prefs().getString("uuid", "");
    assertEquals(32, uuid.length());
    // With start(host, true, true, true) all three use flags of the report are 1, and btn_id stays
    // empty.
    assertEquals(1, api.received("/reportUUID.json?uuid=" + uuid
        + "&site_id=1234&useCustom=1&useIcon=1&usePopup=1&site_ver=1.0&btn_id=").size());
    assertEquals("[start, success, finish]", events.toString());
    assertTrue(prefs().getString("json_icons", "").contains("Sky Race"));
    assertEquals(3, sdk.getIconArray().length());
  }

  @Test
  public void laterStartRequestsAllAdsWithTheSavedIdAndFlags() throws Exception {
    started();
    assertEquals(1, api.received("/requestAdsAll.json?uuid=u1&site_id=1234&useCustom=0&useIcon=1&usePopup=0&popup=").size());
    // isFirstRequest=1 comes last on the request line, so it is checked with endsWith rather than
    // as part of the exact path above.
    assertTrue(api.received("requestAdsAll.json").get(0).line.endsWith("&isFirstRequest=1"));
    assertTrue(api.received("requestAdsAll.json").get(0).userAgent.startsWith("Andorid; GameFeatSDK; "));
    assertEquals("[start, success, finish]", events.toString());
    // A saved id means no id is requested and none is reported.
    assertEquals(0, api.received("requestUUID").size() + api.received("reportUUID").size());
  }

  @Test
  public void aFailedOrUnreadableAdsReplyIsToldAndKeepsTheStoredAds() throws Exception {
    // Icons are stored first so the end of the test can prove that neither failure replaced them.
    prefs().edit().putString("json_icons", "[{\"app_name\":\"Kept\"}]").commit();
    api.failNext("/api/v1/requestAdsAll.json", 500, "down");
    started();
    assertEquals("[start, failed, finish]", events.toString());

    events.clear();
    // A 200 reply whose body is HTML rather than JSON must count as a failure too.
    api.failNext("/api/v1/requestAdsAll.json", 200, "<html>maintenance</html>");
    // start is called again directly, and events was cleared, so only this second run is checked.
    GameFeatSdk.getInstance(host).start(host, false, true, false);
    Idle.until(() -> events.contains("finish"));
    assertEquals("[start, failed, finish]", events.toString());
    assertEquals("[{\"app_name\":\"Kept\"}]", prefs().getString("json_icons", ""));
  }

  @Test
  public void withoutNetworkNothingIsRequested() throws Exception {
    // A null active network makes the device look offline.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    GameFeatSdk.getInstance(host).start(host, true, true, true);
    // Nothing is expected to happen, so there is no state to wait for: the test sleeps briefly and
    // drains the main looper, then checks that no id was saved and that received("/") matches no
    // request at all.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", prefs().getString("uuid", ""));
    assertEquals(0, api.received("/").size());
  }

  @Test
  public void sessionWithoutIdGetsOneThenItsAdList() throws Exception {
    GameFeatSdk sdk = GameFeatSdk.getInstance(host);
    List<String> told = new ArrayList<String>();
    sdk.setResponseCallback(recorder);
    // No start here, so no id is saved yet and the session task has to obtain one itself.
    sdk.ensureInitialized();
    new WaitForSessionTask(listener(told)).execute(sdk);
    Idle.until(() -> told.contains("finish") && events.contains("finish"));

    // The task's own listener sees loaded with a null response, while the session's recorder
    // separately sees a successful fetch.
    assertEquals("[start, loaded:null, finish]", told.toString());
    assertEquals("[start, success, finish]", events.toString());
    String uuid = prefs().getString("uuid", "");
    // The ad list comes from requestAds with type=json, not from the requestAdsAll endpoint that
    // start uses.
    assertEquals(1, api.received("/requestAds?uuid=" + uuid + "&site_id=1234&type=json").size());
    assertEquals(4, sdk.getResultList().size());
    assertTrue(sdk.isLoaded() && sdk.getLastUpdated() != null && !sdk.isRequesting());
  }

  @Test
  public void waitingForNoSessionFails() throws Exception {
    List<String> told = new ArrayList<String>();
    new WaitForSessionTask(listener(told)).execute((GameFeatSdk) null);
    Idle.until(() -> told.contains("finish"));
    // With a null session the task tells failed between start and finish.
    assertEquals("[start, failed, finish]", told.toString());
  }

  /**
   * Records each SessionListener callback as a string, loaded with its response, so a test can
   * compare the whole order as one list.
   */
  static SessionListener listener(final List<String> told) {
    return new SessionListener() {
      public void onStart() { told.add("start"); }
      public void onLoaded(String response) { told.add("loaded:" + response); }
      public void onFinish() { told.add("finish"); }
      public void onFailed() { told.add("failed"); }
    };
  }

  @Test
  public void marketLinkReportsTheClickKeepsTheEntryAndOpensTheStore() throws Exception {
    GameFeatSdk sdk = started();
    // The link carries the package as id plus ad_id, design_id and btn_id, and each of them
    // reappears in the click report below.
    String link = "market://details?id=com.example.puzzle&ad_id=401&design_id=2&btn_id=7";
    sdk.handleMarketUrl(link);
    Idle.until(() -> api.received("reportClick/").size() == 1);
    assertEquals("GET /api/v1/reportClick/?pid=com.example.puzzle&uuid=u1&site_id=1234&ad_id=401&design_id=2&btn_id=7",
        api.received("reportClick/").get(0).line);
    assertEquals(link, opened());
    // A pending entry is kept under the package name with the clicked ad_id, which is what the
    // conversion tests below read back.
    assertEquals("401", sdk.loadCpi().getJSONObject("com.example.puzzle").getString("ad_id"));
  }

  @Test
  public void eachLinkKindOpensItsTarget() throws Exception {
    GameFeatSdk sdk = started();
    // With the click type set to url, these links are expected to send url-click reports rather
    // than plain ones.
    sdk.setClickUrlType("url");
    // The url parameter is decoded and opened directly.
    sdk.handleMarketUrl("https://www.gamefeat.net/gfbrowser?url=https%3A%2F%2Fwords.example%2Fapp&id=p2&ad_id=402");
    assertEquals("https://words.example/app", opened());
    // A custom-scheme link is turned into the store link for its id.
    sdk.handleMarketUrl("gamefeat://open?id=com.example.farm&ad_id=403");
    assertEquals("market://details?id=com.example.farm", opened());
    sdk.handleMarketUrl("https://www.gamefeat.net/page");
    // Any other http page opens in the child activity instead of outside the app.
    assertEquals("GameFeatAppChildActivity https://www.gamefeat.net/page", opened());
    Idle.until(() -> api.received("reportUrlClick/").size() == 2);
    assertEquals(0, api.received("reportClick/").size());
  }

  @Test
  public void customAdsAreListedAndTheirStoreLinksGoThroughTheStoredUrl() throws Exception {
    GameFeatSdk sdk = started();
    prefs().edit().putString("json_customs", api.inventory("Customs")).commit();
    ArrayList ads = sdk.getCustomAds();
    assertEquals(2, ads.size());
    // hasReview is compared as the string "1", not as a number.
    assertEquals("1", ((HashMap) ads.get(0)).get("hasReview"));
    // Listing the custom ads also sends one request naming both their ids, 101 and 102.
    Idle.until(() -> api.received("custom=101,102").size() == 1);

    // For a package found among the custom ads, handleMarketUri returns true, opens that ad's
    // stored url instead of the store link and reports a url click with ad_id 102.
    assertTrue(sdk.handleMarketUri("market://details?id=com.example.words"));
    assertEquals("https://words.example/app", opened());
    Idle.until(() -> api.received("reportUrlClick/?pid=com.example.words&uuid=u1&site_id=1234&ad_id=102").size() == 1);
    // The saved entry's ad_id gets the ad_url_ prefix.
    assertEquals("ad_url_102", sdk.loadCpi().getJSONObject("com.example.words").getString("ad_id"));

    // An unknown package returns false, and its store link is opened as given.
    assertFalse(sdk.handleMarketUri("market://details?id=com.example.unknown"));
    assertEquals("market://details?id=com.example.unknown", opened());
  }

  @Test
  public void conversionsGoToTheUrlOfTheirAdIdPrefixAndLeaveNoEntry() throws Exception {
    GameFeatSdk sdk = started();
    // Each row is a package, the prefix put before ad_id 9, and the report path that prefix must
    // select; the empty prefix must go to the plain conversion path.
    String[][] cases = {{"p.icon", "ad_icon_", "reportIconCv/"}, {"p.popup", "ad_popup_", "reportPopupCv/"},
        {"p.url", "ad_url_", "reportUrlCv/"}, {"p.wall", "", "reportCv/"}};
    for (String[] c : cases) {
      sdk.saveCpiEntry(c[0], "9", c[1]);
      sdk.reportPendingConversion(c[0]);
    }
    Idle.until(() -> sdk.loadCpi().length() == 0);
    for (String[] c : cases) {
      // The match ends at cv_time=, so the time value itself is not checked here.
      assertEquals(1, api.received("/api/v1/" + c[2] + "?pid=" + c[0] + "&uuid=u1&site_id=1234&ad_id=9&cv_time=").size());
    }
  }

  @Test
  public void aFailedConversionIsKeptAndSentAgainWithItsTime() throws Exception {
    GameFeatSdk sdk = started();
    sdk.saveCpiEntry("p.icon", "201", "ad_icon_");
    api.failNext("/api/v1/reportIconCv/", 500, "down");
    sdk.reportPendingConversion("p.icon");
    // A failed report keeps the entry and stamps it with a cv_time above 0.
    Idle.until(() -> sdk.loadCpi().getJSONObject("p.icon").getLong("cv_time") > 0);
    long time = sdk.loadCpi().getJSONObject("p.icon").getLong("cv_time");

    // The retry of all stored entries must carry the time stamped at the first attempt, not a new
    // one.
    sdk.reportPendingConversions();
    Idle.until(() -> sdk.loadCpi().length() == 0);
    // get(1) is the retry; get(0) was the failed first attempt.
    assertTrue(api.received("reportIconCv/").get(1).line.endsWith("&cv_time=" + time));
  }

  @Test
  public void anExpiredEntryIsDroppedUnreported() throws Exception {
    GameFeatSdk sdk = started();
    // An entry with expire 1 is the expired case of this test.
    prefs().edit().putString("cpi", "{\"p.old\":{\"ad_id\":\"ad_icon_1\",\"expire\":1,\"cv_time\":0}}").commit();
    sdk.reportPendingConversion("p.old");
    // The entry is gone at once, with no wait for the network.
    assertEquals(0, sdk.loadCpi().length());
    // The sleep gives any stray request time to arrive before checking that none was sent.
    Thread.sleep(200);
    assertEquals(0, api.received("Cv/").size());
  }

  @Test
  public void countUpSendsOneRequestListingTheIds() throws Exception {
    // Two items in one task give a single request whose path lists the ids in the given order,
    // joined by a comma.
    new CountUpTask().execute(Arrays.asList(new CountUpItem("3"), new CountUpItem("7")));
    Idle.until(() -> api.received("countUpAds").size() == 1);
    assertEquals("GET /api/v1/countUpAds/3,7", api.received("countUpAds").get(0).line);
  }
}
