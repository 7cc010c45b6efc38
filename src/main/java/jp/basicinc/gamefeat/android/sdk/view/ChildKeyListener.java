/*
 * Consumes Search and Back on the dialog it is set on by returning true for those key codes, so
 * neither key reaches the dialog. Other keys pass through.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ChildKeyListener implements DialogInterface.OnKeyListener {
  final GameFeatAppChildActivity activity;

  ChildKeyListener(GameFeatAppChildActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onKey(
    DialogInterface dialog,
    int keyCode,
    KeyEvent event) {
    return KeyEvent.KEYCODE_SEARCH == keyCode
        || KeyEvent.KEYCODE_BACK == keyCode;
  }
}
