package jp.jalnelin.interstitial;

/**
 * 広告の読み込み、表示で発生したエラーの種類を表す定数が定義された Enum クラスです。
 */
public enum AdErrorCode
{
	/**
	 * The ad server's reply was empty or could not be read.
	 */
	RESPONSE,

	/**
	 * The ad server refused this spot; the spot loads no more ads.
	 */
	AUTHORITY,

	/**
	 * No ad is delivered to this device now.
	 */
	NOT_DELIVERY_AD,

	/**
	 * show was called while no ad was ready.
	 */
	AD_NOT_READY,

	/**
	 * Any other failure.
	 */
	UNKNOWN
}
