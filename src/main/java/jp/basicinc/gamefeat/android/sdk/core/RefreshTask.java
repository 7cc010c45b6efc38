package jp.basicinc.gamefeat.android.sdk.core;

import java.util.TimerTask;

/**
 * When the refresh time is up, the icon views are bound again on the main thread.
 */
class RefreshTask extends TimerTask {
  final GameFeatSdk session;

  RefreshTask(GameFeatSdk session) {
    this.session = session;
  }

  @Override
  public void run() {
    session.handler.post(new Runnable() {
      public void run() {
        session.bindIconViews(session.getIconArray());
      }
    });
  }
}
