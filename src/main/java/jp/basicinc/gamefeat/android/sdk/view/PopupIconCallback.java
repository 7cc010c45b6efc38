/*
 * Listens for the popup's banner image load. When the bitmap arrives, it adds bannerView to the
 * popup at orientation-specific margins; start, failure and finish do nothing.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;
import android.widget.RelativeLayout.LayoutParams;

import jp.basicinc.gamefeat.android.sdk.core.BannerListener;

class PopupIconCallback implements BannerListener {
	final PopupDialog dialog;

	PopupIconCallback(PopupDialog popupDialog) {
		this.dialog = popupDialog;
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		// bannerView is still detached until this point; onCreate only created it.
		this.dialog.bannerView.setImageBitmap(bitmap);

		int w = (int) (this.dialog.scaledDensity * this.dialog.bannerWidth);
		int h = (int) (this.dialog.scaledDensity * this.dialog.bannerHeight);

		// The margins are in unscaled units: 5,50 in portrait and 124,8 in exit mode. At 2.0 the
		// portrait margins become 10,100 px.
		int top = this.dialog.portrait ? (int) (this.dialog.scaledDensity * 50) : (int) (this.dialog.scaledDensity * 8);
		int left = this.dialog.portrait ? (int) (this.dialog.scaledDensity * 5) : (int) (this.dialog.scaledDensity * 124);

		LayoutParams bannerParams = new LayoutParams(w, h);
		bannerParams.setMargins(left, top, 0, 0);
		// The banner is added as the last child, so it draws above everything added in onCreate.
		this.dialog.popupLayout.addView(this.dialog.bannerView, bannerParams);

		// The close button is raised again so the banner added just before it cannot cover it.
		this.dialog.closeButton.bringToFront();
	}

	@Override
	public void onLoadFailed() {
	}

	@Override
	public void onLoadFinished() {
	}

}
