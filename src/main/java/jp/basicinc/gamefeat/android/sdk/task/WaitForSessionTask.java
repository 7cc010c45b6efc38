/*
 * Waits on a background thread until a session reports it is loaded, checking once a second for
 * about ten seconds. It then tells a SessionListener the result on the main thread: onStart before
 * waiting, then onLoaded(null) or onFailed, and onFinish in either case.
 */
package jp.basicinc.gamefeat.android.sdk.task;

import android.os.AsyncTask;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;
import jp.basicinc.gamefeat.android.sdk.core.SessionListener;

public class WaitForSessionTask extends AsyncTask<GameFeatSdk, Void, Void> {

  private SessionListener listener;
  private boolean timedOut = false;
  private GameFeatSdk session;

  private static long TIMEOUT_MS = 10 * 1000;

  // コンストラクター
  public WaitForSessionTask(SessionListener listener) {
    this.listener = listener;
  }

  @Override
  protected Void doInBackground(GameFeatSdk... params) {
    try {
      session = params[0];

      long start = System.currentTimeMillis();

      while (true) {
        if (session.isLoaded()) {
          break;
        } else {
          // Elapsed time is checked only between one-second sleeps, so failure can come up to
          // about a second after TIMEOUT_MS.
          if (System.currentTimeMillis() - start > TIMEOUT_MS) {
            timedOut = true;
            break;
          } else {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              // An interrupt is treated as a timeout.
              timedOut = true;
              break;
            }
            continue;
          }
        }
      }
    } catch (Exception e) {
      // Other exceptions also end as a failure, such as a missing or null session argument.
      e.printStackTrace();
      timedOut = true;
    }

    return null;
  }

  @Override
  protected void onPreExecute() {
    this.listener.onStart();
  }

  @Override
  protected void onPostExecute(Void result) {
    if (this.timedOut) {
      this.listener.onFailed();
    } else {
      // 読み込み完了は null を渡して通知する
      this.listener.onLoaded(null);
    }
    this.listener.onFinish();
  }
}
