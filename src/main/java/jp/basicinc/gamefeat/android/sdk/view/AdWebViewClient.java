/*
 * Passes WebView callbacks on to a WebEventListener: page start and finish, load errors, and URL
 * loads. An error first switches the AdWebView to its error page. URL loads are sorted by
 * substring and never navigated by the WebView itself.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {
  private final WebEventListener listener;
  private Message pendingResend;
  final AdWebView webView;

  AdWebViewClient(AdWebView webView, WebEventListener listener) {
    super();
    this.webView = webView;
    this.listener = listener;
  }

  public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
    // A message held from an earlier call is sent instead of answering this one. Otherwise
    // dontResend is held, and when resend is non-null the form is resubmitted and the hold
    // cleared, so a message is held only when resend is null.
    if (this.pendingResend != null) {
      this.pendingResend.sendToTarget();
    } else {
      this.pendingResend = dontResend;
      if (resend != null) {
        resend.sendToTarget();
        this.pendingResend = null;
      }
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    this.listener.onPageLoaded(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // Skipped while the error page is loading.
    if (!this.webView.loadFailed) {
      this.listener.onPageStart(view, url, favicon);
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // Loads the error page before telling the listener; since loadFailed is now true, the error
    // page's own start is not reported.
    this.webView.showErrorPage();
    this.listener.onError(view, errorCode, description, failingUrl);
  }

  @Override
  public void onUnhandledKeyEvent(WebView view, KeyEvent event) {}

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // A click clears the error state so the next page start is reported again.
    webView.loadFailed = false;

    // Checks run in this order on substrings anywhere in the URL, so a URL containing both
    // "update" and "back" goes only to onUpdateRequested.
    if (url.indexOf("update") >= 0) {
      this.listener.onUpdateRequested();
    } else {
      if (url.indexOf("back") >= 0) {
        this.listener.onBackRequested();
      } else {
        if (url.indexOf("market") >= 0) {
          this.listener.onMarketLink(url);
        } else {
          if (url.indexOf("gfbrowser") >= 0) {
            this.listener.onBrowserLink(url);
          } else {
            this.listener.onOtherUrl(view, url);
          }
        }
      }
    }
    // Returning true keeps the WebView from navigating by itself; the listener decides what loads.
    return true;
  }
}
