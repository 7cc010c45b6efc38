package jp.basicinc.gamefeat.android.sdk.view;

import android.view.View;

class PopupCancelClickListener implements View.OnClickListener {
	final PopupDialog dialog;

	PopupCancelClickListener(PopupDialog popupDialog) {
		this.dialog = popupDialog;
	}

	@Override
	public void onClick(View v) {
		// Same order as close: onClosed first, then dismiss triggers onDismiss.
		this.dialog.listener.onClosed();
		this.dialog.dismiss();
	}
}
