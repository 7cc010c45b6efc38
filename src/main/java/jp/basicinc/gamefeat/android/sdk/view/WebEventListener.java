/*
 * Callbacks that AdWebViewClient raises for its web view: page start and finish, load errors, and
 * URL loads sorted into update, back, market, browser or other.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.EventListener;

public interface WebEventListener extends EventListener {
  public abstract void onUpdateRequested();

  public abstract void onPageLoaded(WebView view, String url);

  /**
   * AdWebViewClient does not call this while the error page is loading.
   */
  public abstract void onPageStart(WebView view, String url, Bitmap favicon);

  public abstract void onMarketLink(String uri);

  public abstract void onBackRequested();

  public abstract void onOtherUrl(WebView view, String uri);

  public abstract void onBrowserLink(String uri);

  /**
   * Called after the web view has already switched to its error page.
   */
  public abstract void onError(WebView view, int errorCode, String description, String failingUrl);
}
