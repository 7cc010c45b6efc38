/*
 * Click handler that BannerView attaches once its template image loads; a tap has no effect.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.view.View;

class BannerClickListener implements View.OnClickListener {
  final BannerView owner;

  BannerClickListener(BannerView bannerView) {
    owner = bannerView;
  }

  @Override
  public void onClick(View v) {
  }
}
