package jp.basicinc.gamefeat.android.sdk.core;

import jp.basicinc.gamefeat.android.sdk.view.callback.PopupCallback;

/**
 * The start popup's callback: the popup's own buttons do all there is to do.
 */
class ShowPopupCallback implements PopupCallback {
  final GameFeatSdk session;

  ShowPopupCallback(GameFeatSdk session) {
    this.session = session;
  }

  public void onShow() {}

  public void onClosed() {}

  public void onExit() {}

  public void onDismiss() {}
}
