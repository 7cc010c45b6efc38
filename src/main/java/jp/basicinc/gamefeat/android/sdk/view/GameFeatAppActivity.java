package jp.basicinc.gamefeat.android.sdk.view;

import android.app.ProgressDialog;
import android.os.Bundle;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;

/**
 * The offer wall: loads the wall page of the session's ad type for the intent's btnID, or for the
 * saved button id when the intent has none.
 */
public class GameFeatAppActivity extends AdActivityBase {
  AdWebView webView;
  ProgressDialog loadingDialog;
  GameFeatSdk session;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    session = createSession(this);
    loadingDialog = new ProgressDialog(this);
    loadingDialog.setMessage("Loading...");
    loadingDialog.setOnKeyListener(new ParentKeyListener(this));
    webView = new AdWebView(this, new ParentWebListener(this));
    setContentView(webView);
    webView.loadPage(session.buildRequestUrl(getRequestParams()));
  }

  String getRequestParams() {
    String buttonId = getIntent().getStringExtra(GameFeatSdk.KEY_BTN_ID);
    return buttonId != null ? buttonId : session.getButtonId();
  }
}
