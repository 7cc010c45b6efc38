/*
 * Builds the bitmap and title for one AdItemView once its banner image has loaded, and resets the
 * view if loading fails; it writes straight into the view's package-visible fields.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;

import jp.basicinc.gamefeat.android.sdk.core.BannerListener;

class BannerLoadCallback implements BannerListener {

	/**
	 * Title shown under the image, only when the item's displayText flag is set.
	 */
	private final String text;
	final AdItemView item;

	BannerLoadCallback(AdItemView view, String title) {
		this.item = view;
		this.text = title;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		int imgViewHeight = this.item.getHeight();
		int imgViewWidth = this.item.getWidth();
		// The old bitmap is detached from the ImageView before it is recycled, so the view never
		// draws a recycled bitmap.
		if (this.item.bitmap != null) {
			this.item.imageView.setImageDrawable(null);
			this.item.bitmap.recycle();
		}

		// The size values come from the view's current size; for a 100x100 item the arguments are
		// 80, 80, 10, 10.
		this.item.bitmap = AdItemView.roundCorners(bitmap,
				(int) (imgViewHeight * 0.8), (int) (imgViewWidth * 0.8),
				imgViewHeight / 10, imgViewWidth / 10);
		this.item.imageView.setImageBitmap(this.item.bitmap);
		if (this.item.displayText) {
			this.item.titleView.setTextColor(this.item.session.getTextColor());
			this.item.titleView.setText(this.text);
		}
		else {
			this.item.titleView.setText("");
		}
	}

	@Override
	public void onLoadFailed() {
		this.item.reset();
	}

	@Override
	public void onLoadFinished() {
	}

	@Override
	public void onLoadStart() {
	}
}
