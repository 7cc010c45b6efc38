package jp.basicinc.gamefeat.android.sdk.core;

import android.graphics.Bitmap;

/**
 * Told by BannerLoader: onLoadStart, then onBitmapLoaded or onLoadFailed, then onLoadFinished.
 */
public interface BannerListener {
  void onLoadStart();

  void onBitmapLoaded(Bitmap bitmap);

  void onLoadFailed();

  void onLoadFinished();
}
