/*
 * Touch listener for the overlay WebView: it consumes move events, so the page cannot be dragged
 * or scrolled, and passes all other touches through.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.view.MotionEvent;
import android.view.View;

class OverlayTouchListener implements View.OnTouchListener {
	final OverlayActivity activity;

	OverlayTouchListener(OverlayActivity gameFeatOverlayActivity) {
		this.activity = gameFeatOverlayActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false for down and up events lets the WebView still handle taps on links.
		if (event.getAction() != MotionEvent.ACTION_MOVE)
			return false;
		
		return true;
	}
}
