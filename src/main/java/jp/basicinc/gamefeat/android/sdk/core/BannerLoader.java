/*
 * Fetches one image URL with HttpRequest.read on the AsyncTask thread pool, decodes it, and
 * reports to the BannerListener on the main thread. onPreExecute sends onLoadStart; onPostExecute
 * then sends onBitmapLoaded or onLoadFailed, always followed by onLoadFinished.
 */
package jp.basicinc.gamefeat.android.sdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Downloads one image on a pool thread and hands it to the listener on the main thread.
 */
public class BannerLoader extends AsyncTask<String, Void, Bitmap> {
  private final BannerListener listener;

  public BannerLoader(BannerListener listener) {
    this.listener = listener;
  }

  public void load(String url) {
    executeOnExecutor(THREAD_POOL_EXECUTOR, url);
  }

  @Override
  protected void onPreExecute() {
    listener.onLoadStart();
  }

  @Override
  protected Bitmap doInBackground(String... urls) {
    try {
      byte[] data = HttpRequest.read(urls[0], null, null);
      // A non-200 reply, an exception or bytes that don't decode all give null, which becomes
      // onLoadFailed.
      return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {
    if (bitmap != null) {
      listener.onBitmapLoaded(bitmap);
    } else {
      listener.onLoadFailed();
    }
    listener.onLoadFinished();
  }
}
