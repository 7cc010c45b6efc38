/*
 * Puts a bitmap the session has loaded into its BannerView, replacing the template image. Start,
 * finish and failure are ignored, so on failure the template stays.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;

import jp.basicinc.gamefeat.android.sdk.core.BannerListener;

class BannerBitmapListener implements BannerListener {
  final BannerView owner;

  BannerBitmapListener(BannerView bannerView) {
    owner = bannerView;
  }

  @Override
  public void onLoadStart() {}

  @Override
  public void onLoadFinished() {}

  @Override
  public void onLoadFailed() {}

  @Override
  public void onBitmapLoaded(Bitmap bitmap) {
    owner.setImageBitmap(bitmap);
  }
}
