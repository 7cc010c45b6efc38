/*
 * Wires up both SDKs in onCreate. The offer-wall session gets a response callback and a 10-second
 * refresh before start, and an icon view is attached to it; a banner and a wall button go into the
 * layout, with the button's data requested from the session. The interstitial then gets its app
 * id, listener, init and load. Each SDK event appends a line to the static LOG. The popup opens
 * from the ads request's onSuccess, and the interstitial from its first onLoaded; onResume and
 * onPause forward the lifecycle to the session.
 */
package jp.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;
import jp.basicinc.gamefeat.android.sdk.core.ResponseCallback;
import jp.basicinc.gamefeat.android.sdk.view.AdButtonView;
import jp.basicinc.gamefeat.android.sdk.view.AdItemView;
import jp.basicinc.gamefeat.android.sdk.view.BannerView;
import jp.basicinc.gamefeat.android.sdk.view.callback.PopupCallback;
import jp.jalnelin.interstitial.AdErrorCode;
import jp.jalnelin.interstitial.AdListener;
import jp.jalnelin.interstitial.InterstitialAd;

/**
 * An app embedding both SDKs: it starts the offer-wall session, places an icon, a banner and the
 * wall button, shows the popup once the ads are in, and shows an interstitial once one is loaded.
 * What the SDKs tell it goes to LOG.
 */
public class MainActivity extends Activity {
  /**
   * Static, so it is shared by every instance and outlives the activity; nothing here clears it,
   * so entries from earlier activities in the same process remain.
   */
  public static final List<String> LOG = new ArrayList<String>();

  GameFeatSdk gameFeat;
  InterstitialAd interstitial;
  AdItemView icon;
  BannerView banner;
  AdButtonView wallButton;
  /**
   * Makes only the first onLoaded show the interstitial; later loads are logged but not shown.
   */
  private boolean interstitialShown = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    gameFeat = GameFeatSdk.getInstance(this);
    // Set before start, so the first request's onStart already reaches this callback.
    gameFeat.setResponseCallback(new ResponseCallback() {
      public void onStart() { LOG.add("offer wall: ads requested"); }
      public void onSuccess() {
        LOG.add("offer wall: ads stored");
        // popupCallback is a field initialized during construction, before onCreate runs, so it is
        // non-null here.
        gameFeat.showPopupAd(MainActivity.this, popupCallback);
      }
      public void onFinish() {}
      public void onFailed() { LOG.add("offer wall: ads request failed"); }
    });
    gameFeat.setRefreshSeconds(10);
    gameFeat.start(this, true, true, true);

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    icon = new AdItemView(this);
    icon.attachSession(gameFeat);
    layout.addView(icon, new LinearLayout.LayoutParams(120, 120));
    banner = new BannerView(this);
    layout.addView(banner);
    wallButton = new AdButtonView(this);
    layout.addView(wallButton);
    // The button is already in the layout; WallButtonCallback later applies the reply and sets the
    // fetched image on it.
    gameFeat.requestWallButton(wallButton);
    setContentView(layout);

    InterstitialAd.setAppId("example-app");
    interstitial = new InterstitialAd();
    interstitial.setListener(new AdListener() {
      public void onLoaded() {
        LOG.add("interstitial: loaded");
        if (!interstitialShown) {
          interstitialShown = true;
          // The show gets a fresh plain AdListener, not this listener.
          interstitial.show(MainActivity.this, new AdListener());
        }
      }
      public void onError(AdErrorCode error) { LOG.add("interstitial: error " + error); }
      public void onShow() { LOG.add("interstitial: shown"); }
      public void onClose() { LOG.add("interstitial: closed"); }
    });
    // init precedes load; load starts fetching, and its outcome comes back through the listener
    // set above.
    interstitial.init(this, "example-pid", "example-media", "dsp");
    interstitial.load(this);
  }

  private final PopupCallback popupCallback = new PopupCallback() {
    public void onShow() { LOG.add("popup: shown"); }
    public void onClosed() { LOG.add("popup: closed"); }
    public void onExit() { LOG.add("popup: exit"); }
    public void onDismiss() { LOG.add("popup: dismissed"); }
  };

  @Override
  protected void onResume() {
    super.onResume();
    gameFeat.onResume();
  }

  @Override
  protected void onPause() {
    // The session is paused before super.onPause, the reverse of onResume's order.
    gameFeat.onPause();
    super.onPause();
  }
}
