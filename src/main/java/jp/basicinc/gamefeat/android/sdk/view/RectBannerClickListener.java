/*
 * Click handler that RectBannerView attaches once its template image loads; a tap has no effect.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.view.View;

class RectBannerClickListener implements View.OnClickListener {
  final RectBannerView owner;

  RectBannerClickListener(RectBannerView rectBannerView) {
    owner = rectBannerView;
  }

  @Override
  public void onClick(View v) {
  }
}
