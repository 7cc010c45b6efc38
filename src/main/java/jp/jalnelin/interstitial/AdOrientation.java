package jp.jalnelin.interstitial;

/**
 * 表示時の画面向きを表す定数が定義された Enum クラスです。
 */
public enum AdOrientation
{
	/**
	 * 表示時の画面向きを、表示時に一任することを定義する定数です。
	 */
	AUTO,

	/**
	 * 縦向きの画面を表示するように定義する定数です。
	 */
	PORTRAIT,

	/**
	 * 横向きの画面を表示するように定義する定数です。
	 */
	LANDSCAPE
}
