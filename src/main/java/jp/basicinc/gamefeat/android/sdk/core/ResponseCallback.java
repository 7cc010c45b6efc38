package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Told by the session how a request ends: onStart, then onSuccess or onFailed, then onFinish.
 */
public interface ResponseCallback {
  void onStart();

  void onSuccess();

  void onFinish();

  void onFailed();
}
