/*
 * Fixed compile-time defaults for test mode, debug logging, log display and orientation.
 */
package jp.jalnelin.interstitial;

final class AdSettings
{
	final static Boolean forceTestMode = false;
	final static Boolean forceDebugLog = false;
	final static Boolean showLogs = true;
	final static AdOrientation orientation = AdOrientation.AUTO;
}
