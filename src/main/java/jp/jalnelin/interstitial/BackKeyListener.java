/*
 * Key listener that InterstitialSpot.show installs on the full-screen dialog it opens for DIALOG
 * ads.
 */
package jp.jalnelin.interstitial;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog型広告表示時のバックキー、検索キー押下時の動作をハンドリングするクラス。
 * 
 */
final class BackKeyListener implements android.content.DialogInterface.OnKeyListener {
    final InterstitialSpot owner;

    BackKeyListener(InterstitialSpot spot) {
        owner = spot;
    }

    /**
     * 個別に設定されたDIalog型広告Viewが表示されている間は、バックキー、検索キーの入力を無視する。
     *
     * @see android.content.DialogInterface.OnKeyListener#onKey(android.
     * content .DialogInterface, int, android.view.KeyEvent)
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes back and search, so they cannot cancel the dialog. Any other key
        // returns false and gets the dialog's default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return false;
        }
    }
}
