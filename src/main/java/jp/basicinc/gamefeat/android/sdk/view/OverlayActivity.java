/*
 * Full-screen activity that shows an overlay ad in a WebView. onCreate reads an HTML template from
 * assets, fills its two image placeholders for the requested orientation, and loads it with the
 * asset folder as the base URL. layoutOverlay sizes the WebView as a centred 3:2 or 2:3 box and
 * runs again on resume and on configuration changes, so the box follows the current screen.
 * OverlayTouchListener blocks dragging, and OverlayWebViewClient finishes the activity on any link
 * navigation.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OverlayActivity extends AdActivityBase {

	/**
	 * Intent extra key holding MODE_PORTRAIT or MODE_LANDSCAPE; if it is absent, onCreate falls
	 * back to portrait.
	 */
	public static String EXTRA_DISPLAY_MODE = "display_mode";

	public static int MODE_PORTRAIT = 0;

	public static int MODE_LANDSCAPE = 1;

	jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk sdk;

	private int displayMode;

	private WebView webView;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The WebView is laid out again here, so the box follows the new screen size whenever the
		// system delivers the change to this activity instead of recreating it.
		super.onConfigurationChanged(newConfig);

		layoutOverlay();
	}

	/**
	 * Dereferences webView, so it can only run after onCreate has created it.
	 */
	private void layoutOverlay() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// A 25 dp margin is left on each side of the constrained axis; at density 2.0 that is
		// ceil(50) = 50 px.
		int margin = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		int overlayWidth = 0;
		int overlayHeight = 0;

		// アクティビティは横表示のみ
		if (displayMode == MODE_LANDSCAPE) {
			// On a wider-than-tall screen the height is the limit: at 1920x1080 with a 50 px
			// margin, the height is 980 and the width is 980*960/640 = 1470.
			if (displayWidth > displayHeight) {
				overlayHeight = displayHeight - (margin * 2);
				overlayWidth = overlayHeight * 960 / 640;
			} else {
				// On a portrait screen the width is the limit and the height follows at 640:960.
				overlayWidth = displayWidth - (margin * 2);
				overlayHeight = overlayWidth * 640 / 960;
			}
		}
		// アクティビティは縦表示のみ
		else {
			// Same two cases with the 640:960 ratio; for example, a 1080x1920 screen with a 50 px
			// margin gives a width of 980 and a height of 980*960/640 = 1470.
			if (displayWidth > displayHeight) {
				overlayHeight = displayHeight - (margin * 2);
				overlayWidth = overlayHeight * 640 / 960;
			} else {
				overlayWidth = displayWidth - (margin * 2);
				overlayHeight = overlayWidth * 960 / 640;
			}
		}

		// CENTER_IN_PARENT places the box in the middle of the RelativeLayout, leaving the rest of
		// the full-screen window around it.
		LayoutParams params = new LayoutParams(overlayWidth, overlayHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setLayoutParams(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createSession comes from AdActivityBase; the returned session supplies the overlay image
		// URL below.
		this.sdk = super.createSession(this);

		// requestWindowFeature has to run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		displayMode = getIntent().getIntExtra(EXTRA_DISPLAY_MODE,
		        MODE_PORTRAIT);

		// ローカルのファイルからHTMLを取得
		String html = "";

		try {
			InputStream is = this.getResources().getAssets()
			        .open("gamefeat_overlay.html");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line;
			StringBuilder builder = new StringBuilder();

			// Lines are joined without their line terminators.
			while ((line = br.readLine()) != null) {
				builder.append(line);
			}

			html = builder.toString();

			is.close();
		} catch (Exception e) {
		}

		RelativeLayout layout = new RelativeLayout(this);

		webView = new WebView(this);
		OverlayWebViewClient client = new OverlayWebViewClient(this);
		OverlayChromeClient chrome = new OverlayChromeClient(this);

		// userAgent is the static field declared at the end of this class.
		webView.getSettings().setUserAgentString(userAgent);
		webView.setWebViewClient(client);
		webView.setWebChromeClient(chrome);

		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(false);

		webView.getSettings().setJavaScriptEnabled(true);

		// 画像の縦サイズ、横サイズに合わせる
		webView.getSettings().setLoadWithOverviewMode(true);

		// Drag禁止
		webView.setOnTouchListener(new OverlayTouchListener(this));

		// replaceAll treats the placeholder as a regex and the URL as a replacement pattern, so a
		// $ or backslash in the built URL is interpreted, not copied.
		if (displayMode == MODE_LANDSCAPE) {
			// デフォルト画像設定
			html = html.replaceAll("%defalut_img", "gamefeat_overlay_l.png");
			// オーバーレイ画像設定
			html = html.replaceAll("%load_img", sdk.buildOverlayUrl(960, 640));
		} else {
			html = html.replaceAll("%defalut_img", "gamefeat_overlay_p.png");
			html = html.replaceAll("%load_img", sdk.buildOverlayUrl(640, 960));
		}

		// The asset-folder base URL lets the bare file names put into the template resolve to
		// files in assets.
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html",
		        "utf-8", null);

		layout.addView(webView);

		// レイアウト
		layoutOverlay();

		// The window is forced to MATCH_PARENT after setContentView, so the overlay fills the
		// screen.
		setContentView(layout);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
		        LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The layout runs again on resume because the display size may have changed while the
		// activity was paused.
		layoutOverlay();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private static String userAgent;
}
