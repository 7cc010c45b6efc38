/*
 * A JavaScript-enabled WebView that remembers the last URL given to loadPage so reloadPage can
 * load it again. When AdWebViewClient reports an error, it switches to a bundled error page.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdWebView extends WebView {

  private static String userAgent;
  private String errorUrl = "file:///android_asset/gamefeat_error.html";

  public String url = "";
  /**
   * Stays true while the error page shows, so AdWebViewClient skips onPageStart; reloadPage and
   * link clicks clear it.
   */
  boolean loadFailed = false;

  public AdWebView(Context context, WebEventListener listener) {
    super(context);
    WebViewClient client = new AdWebViewClient(this, listener);
    this.getSettings().setUserAgentString(userAgent);
    this.setWebViewClient(client);
    this.getSettings().setJavaScriptEnabled(true);
    this.setVerticalScrollbarOverlay(true);
  }

  public void reloadPage() {
    this.loadFailed = false;
    this.loadPage(this.url);
  }

  public void loadPage(String url) {
    // The error page is loaded past this method, so url keeps the last real page for retries.
    this.url = url;
    super.loadUrl(this.url);
  }

  public void showErrorPage() {
    this.loadFailed = true;
    super.loadUrl(this.errorUrl);
  }
}
