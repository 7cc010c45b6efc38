package jp.basicinc.gamefeat.android.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.GameFeatApi;
import testsupport.Idle;
import testsupport.SdkTestRunner;

@RunWith(SdkTestRunner.class)
public class GameFeatSdkTest {
  GameFeatApi api;
  Application app;
  final List<String> events = new ArrayList<String>();
  final ResponseCallback recorder = new ResponseCallback() {
    public void onStart() { events.add("start"); }
    public void onSuccess() { events.add("success"); }
    public void onFinish() { events.add("finish"); }
    public void onFailed() { events.add("failed"); }
  };

  @Before
  public void setUp() throws Exception {
    api = GameFeatApi.get();
    api.clear();
    app = RuntimeEnvironment.getApplication();
    Bundle meta = new Bundle();
    meta.putInt("gamefeat_site_id", 1234);
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = meta;
    Field instance = GameFeatSdk.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  SharedPreferences prefs() {
    return GameFeatSdk.getInstance(app).getPrefs();
  }

  @Test
  public void firstStartSavesAnIdReportsItAndStoresTheAds() throws Exception {
    GameFeatSdk sdk = GameFeatSdk.getInstance(app);
    sdk.setResponseCallback(recorder);
    sdk.start(app, true, true, true);
    Idle.until(() -> events.contains("finish"));

    String uuid = prefs().getString("uuid", "");
    assertEquals(32, uuid.length());
    assertEquals(1, api.received("/reportUUID.json?uuid=" + uuid + "&site_id=1234&useCustom=1").size());
    assertEquals("[start, success, finish]", events.toString());
    assertTrue(prefs().getString("json_icons", "").contains("Sky Race"));
    assertEquals(3, sdk.getIconArray().length());
  }
}
