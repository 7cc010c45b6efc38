/*
 * Download button handler; it delegates to handleLinkClick, which may open the link and then
 * dismisses the dialog.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.view.View;

class PopupDownloadListener implements View.OnClickListener {
	final PopupDialog dialog;

	PopupDownloadListener(PopupDialog popupDialog) {
		this.dialog = popupDialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.handleLinkClick();
	}
}
