/*
 * WebViewClient for the overlay page. Any navigation the page requests finishes the owning
 * OverlayActivity instead of loading the URL, and the other callbacks do nothing.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OverlayWebViewClient extends WebViewClient {
	final OverlayActivity activity;

	OverlayWebViewClient(OverlayActivity gameFeatOverlayActivity) {
		this.activity = gameFeatOverlayActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Click and close links both just close the overlay
		this.activity.finish();
		// Returning true stops the WebView from loading the URL while the activity finishes.
		return true;
	}
}
