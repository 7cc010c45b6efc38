/*
 * Forwards every dismissal of the popup, whether by close, cancel, exit or link click, to the
 * callback's onDismiss.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.DialogInterface;

class PopupDismissListener implements DialogInterface.OnDismissListener {
	final PopupDialog dialog;

	PopupDismissListener(PopupDialog popupDialog) {
		this.dialog = popupDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog.listener.onDismiss();
	}
}
