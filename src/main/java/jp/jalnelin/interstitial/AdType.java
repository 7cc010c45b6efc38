package jp.jalnelin.interstitial;

/**
 * 広告タイプのを表す定数が定義された Enum クラスです。
 */
public enum AdType
{
	/**
	 * インタースティシャル広告を定義する定数です。
	 */
	NORMAL_AD,

	/**
	 * ハウス広告を定義する定数です。
	 */
	HOUSE_AD
}
