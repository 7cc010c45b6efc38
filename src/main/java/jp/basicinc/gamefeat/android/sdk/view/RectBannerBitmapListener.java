/*
 * Puts a bitmap the session has loaded into its RectBannerView, replacing the template image.
 * Start, finish and failure are ignored, so on failure the template stays.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;

import jp.basicinc.gamefeat.android.sdk.core.BannerListener;

class RectBannerBitmapListener implements BannerListener {
  final RectBannerView owner;

  RectBannerBitmapListener(RectBannerView rectBannerView) {
    owner = rectBannerView;
  }

  @Override
  public void onLoadStart() {

  }

  @Override
  public void onLoadFinished() {

  }

  @Override
  public void onLoadFailed() {

  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap) {
    owner.setImageBitmap(bitmap);
  }
}
