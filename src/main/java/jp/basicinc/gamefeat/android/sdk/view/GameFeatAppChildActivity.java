/*
 * Builds the child page screen: a session, a loading dialog whose key events go to
 * ChildKeyListener, and an AdWebView reporting to ChildWebListener. It then loads the intent's
 * "url" extra.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.app.ProgressDialog;
import android.os.Bundle;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;

/**
 * A page opened from the wall: loads the intent's url.
 */
public class GameFeatAppChildActivity extends AdActivityBase {
  AdWebView webView;
  ProgressDialog loadingDialog;
  GameFeatSdk session;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    session = createSession(this);
    loadingDialog = new ProgressDialog(this);
    loadingDialog.setMessage("Loading...");
    loadingDialog.setOnKeyListener(new ChildKeyListener(this));
    webView = new AdWebView(this, new ChildWebListener(this));
    setContentView(webView);
    // The WebView is already the content view when the load starts; an intent without the extra
    // passes null.
    webView.loadPage(getIntent().getStringExtra("url"));
  }
}
