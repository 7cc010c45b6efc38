package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;
import jp.basicinc.gamefeat.android.sdk.core.ResponseCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.GameFeatApi;

/**
 * An app whose manifest names site 1234, an activity of it, no session yet, and the stand-in API.
 */
@RunWith(SdkTestRunner.class)
public abstract class OfferWallTest {
  protected GameFeatApi api;
  protected Application app;
  protected Activity host;
  protected final List<String> events = new ArrayList<String>();
  protected final ResponseCallback recorder = new ResponseCallback() {
    public void onStart() { events.add("start"); }
    public void onSuccess() { events.add("success"); }
    public void onFinish() { events.add("finish"); }
    public void onFailed() { events.add("failed"); }
  };

  @Before
  public void setUpApp() throws Exception {
    api = GameFeatApi.get();
    api.clear();
    app = RuntimeEnvironment.getApplication();
    host = Robolectric.buildActivity(Activity.class).setup().get();
    Bundle meta = new Bundle();
    meta.putInt("gamefeat_site_id", 1234);
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = meta;
    Field instance = GameFeatSdk.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  protected SharedPreferences prefs() {
    return app.getSharedPreferences("gamefeat_sdk_" + app.getPackageName(), Context.MODE_PRIVATE);
  }

  /** The session as a later run starts it: uuid u1 saved by an earlier run, the ads stored. */
  protected GameFeatSdk started() throws Exception {
    GameFeatSdk sdk = GameFeatSdk.getInstance(host);
    prefs().edit().putString("uuid", "u1").commit();
    sdk.setAdsCallback(recorder);
    sdk.start(host, false, true, false);
    Idle.until(() -> events.contains("finish"));
    return sdk;
  }

  /** The next activity started: its class and url extra, or the address it views. */
  protected String opened() {
    Intent intent = shadowOf(app).getNextStartedActivity();
    return intent.getComponent() != null
        ? intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("url")
        : intent.getDataString();
  }
}
