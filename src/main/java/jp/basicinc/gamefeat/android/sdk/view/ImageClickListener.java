/*
 * On each tap, has the owner's session start the button activity for the owner's current btnId.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
  final AdButtonView owner;

  ImageClickListener(AdButtonView adButtonView) {
    owner = adButtonView;
  }

  @Override
  public void onClick(View v) {
    this.owner.session.startButtonActivity(owner.context, owner.getBtnId());
  }
}
