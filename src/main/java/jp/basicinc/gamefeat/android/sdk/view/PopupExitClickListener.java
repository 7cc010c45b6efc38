/*
 * Exit button handler. Unlike close and cancel, it requests dismissal before calling onExit.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.view.View;

class PopupExitClickListener implements View.OnClickListener {
	final PopupDialog dialog;

	PopupExitClickListener(PopupDialog popupDialog) {
		this.dialog = popupDialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		this.dialog.listener.onExit();
	}
}
