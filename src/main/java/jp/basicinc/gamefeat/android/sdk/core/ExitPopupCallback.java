package jp.basicinc.gamefeat.android.sdk.core;

import android.app.Activity;

/**
 * The exit popup's callback: choosing exit ends the activity.
 */
class ExitPopupCallback extends ShowPopupCallback {
  private final Activity activity;

  ExitPopupCallback(GameFeatSdk session, Activity activity) {
    super(session);
    this.activity = activity;
  }

  @Override
  public void onExit() {
    activity.finish();
  }
}
