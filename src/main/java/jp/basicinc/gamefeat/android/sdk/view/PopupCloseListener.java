package jp.basicinc.gamefeat.android.sdk.view;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
	final PopupDialog dialog;

	PopupCloseListener(PopupDialog popupDialog) {
		this.dialog = popupDialog;
	}

	@Override
	public void onClick(View v) {
		// onClosed runs before dismiss, so the listener sees it before onDismiss.
		this.dialog.listener.onClosed();
		this.dialog.dismiss();
	}
}
