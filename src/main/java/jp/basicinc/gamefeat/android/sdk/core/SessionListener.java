package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Told by a request task: onStart, then onLoaded with the reply or onFailed, then onFinish.
 */
public interface SessionListener {
  void onStart();

  void onLoaded(String response);

  void onFinish();

  void onFailed();
}
