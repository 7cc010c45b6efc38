/*
 * WebChromeClient attached to the overlay WebView; it keeps a reference to the activity and
 * ignores progress changes.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class OverlayChromeClient extends WebChromeClient {
	final OverlayActivity activity;

	OverlayChromeClient(
			OverlayActivity gameFeatOverlayActivity) {
		this.activity = gameFeatOverlayActivity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
	}
}
