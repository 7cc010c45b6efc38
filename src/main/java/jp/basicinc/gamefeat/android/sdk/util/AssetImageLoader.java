package jp.basicinc.gamefeat.android.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class AssetImageLoader {
  /**
   * The image in the app's assets under that name, or null when it can't be read.
   */
  public static Bitmap load(Context context, String name) {
    try {
      InputStream is = context.getAssets().open(name);
      Bitmap bitmap = BitmapFactory.decodeStream(is);
      is.close();
      return bitmap;
    } catch (Exception e) {
      return null;
    }
  }
}
