/*
 * An ImageView that first shows the bundled gamefeat_rect_banner.png template, then has the shared
 * session load the real rectangle banner, which RectBannerBitmapListener swaps in.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;

public class RectBannerView extends ImageView {

  private Context context;

  public RectBannerView(Context context) {
    super(context);
    this.context = context;
    this.loadBanner();
  }

  public RectBannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.loadBanner();
  }

  public void loadBanner() {
    // テンプレート画像の読み込みを行います
    try {
      // If the asset cannot be opened, no template or click listener is set, but the session load
      // below still runs.
      InputStream is = this.getResources().getAssets().open("gamefeat_rect_banner.png");
      Bitmap loadedBitmap = BitmapFactory.decodeStream(is);
      is.close();
      this.setImageBitmap(loadedBitmap);
      this.setOnClickListener(new RectBannerClickListener(this));
    } catch (IOException e) {
    }
    // Bitmapの読み込みを行います
    GameFeatSdk.getInstance(this.context).loadRectBanner(new RectBannerBitmapListener(this));
  }
}
