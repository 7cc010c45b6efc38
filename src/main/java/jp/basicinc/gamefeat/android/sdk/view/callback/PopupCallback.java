package jp.basicinc.gamefeat.android.sdk.view.callback;

/**
 * Told by the popup ad: onShow when it opens, onClosed for close or cancel (or when there is no
 * network), onExit for the exit button, and onDismiss whenever the dialog goes away.
 */
public interface PopupCallback {
  void onShow();

  void onClosed();

  void onExit();

  void onDismiss();
}
