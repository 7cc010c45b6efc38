/*
 * Acts first as the requestWallBtn request's listener and then as the BannerLoader's listener. The
 * reply is applied to the button, the image at the button's URL is fetched, and a decoded bitmap
 * is set on its ImageView. A failure at either step leaves the button unchanged.
 */
package jp.basicinc.gamefeat.android.sdk.core;

import android.graphics.Bitmap;

import jp.basicinc.gamefeat.android.sdk.view.AdButtonView;

/**
 * Applies a requestWallBtn reply to the button, then loads the image at its btn_url into it.
 */
class WallButtonCallback implements SessionListener, BannerListener {
  private final AdButtonView button;
  final GameFeatSdk session;

  WallButtonCallback(GameFeatSdk session, AdButtonView button) {
    this.session = session;
    this.button = button;
  }

  public void onStart() {}

  public void onLoaded(String response) {
    session.applyWallButton(button, response);
    new BannerLoader(this).load(button.getBtnURL());
  }

  public void onFinish() {}

  public void onFailed() {}

  public void onLoadStart() {}

  public void onBitmapLoaded(Bitmap bitmap) {
    button.getImageView().setImageBitmap(bitmap);
  }

  public void onLoadFailed() {}

  public void onLoadFinished() {}
}
