/*
 * Runs one request through read on the AsyncTask thread pool, passing the URL, an optional
 * User-Agent and an optional body as the three task parameters; a body makes it a POST. On the
 * main thread the listener hears onStart first, then onLoaded with the UTF-8 text or onFailed, and
 * onFinish last. BannerLoader calls read directly for raw bytes.
 */
package jp.basicinc.gamefeat.android.sdk.core;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET or POST to the API on a pool thread; the listener is told on the main thread. A reply
 * other than 200, or no reply, is a failure. A cancelled request tells nothing.
 */
public class HttpRequest extends AsyncTask<String, Void, String> {
  /**
   * Applied as both the connect and the read timeout, 10 000 ms each.
   */
  private static final int TIMEOUT = 10 * 1000;
  private final SessionListener listener;

  public HttpRequest(SessionListener listener) {
    this.listener = listener;
  }

  public void request(String url) {
    request(url, null);
  }

  public void request(String url, String userAgent) {
    // A null third parameter means no body, so read sends a GET.
    executeOnExecutor(THREAD_POOL_EXECUTOR, url, userAgent, null);
  }

  public void post(String url, String body) {
    executeOnExecutor(THREAD_POOL_EXECUTOR, url, null, body);
  }

  static byte[] read(String url, String userAgent, String body) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(TIMEOUT);
    connection.setReadTimeout(TIMEOUT);
    if (userAgent != null) {
      connection.setRequestProperty("User-Agent", userAgent);
    }
    try {
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
      }
      // Any status other than 200 returns null without reading the body, which callers treat as
      // failure.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Copies only the n bytes each read filled and stops when read returns -1 at end of stream.
      for (int n; (n = in.read(buffer)) > 0; ) {
        data.write(buffer, 0, n);
      }
      in.close();
      return data.toByteArray();
    } finally {
      // Runs on every path, including the early null return and thrown exceptions.
      connection.disconnect();
    }
  }

  @Override
  protected void onPreExecute() {
    listener.onStart();
  }

  @Override
  protected String doInBackground(String... params) {
    try {
      byte[] data = read(params[0], params[1], params[2]);
      return data == null ? null : new String(data, "UTF-8");
    } catch (Exception e) {
      // Any exception becomes null, which onPostExecute reports as onFailed.
      return null;
    }
  }

  @Override
  protected void onPostExecute(String response) {
    if (response != null) {
      listener.onLoaded(response);
    } else {
      listener.onFailed();
    }
    listener.onFinish();
  }
}
