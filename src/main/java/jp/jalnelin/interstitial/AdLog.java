/*
 * Logging helpers: error lines always go to the debug log, while debug lines and stack traces
 * appear only when SdkConfig.isDebugLog() is true.
 */
package jp.jalnelin.interstitial;

import android.util.Log;

final class AdLog {
	static void logError( String method, String message ) {
		Log.d( "adkit SDK ADS ERROR",
				"[ErrorLog]" + method + " Message:" + message );
	}

	
	static void logException( Throwable e ) {
		if( SdkConfig.isDebugLog() && e != null ) {
			e.printStackTrace();
		}
	}


	static void logDebug( String method, String message ) {
		if( SdkConfig.isDebugLog() ) {
			Log.d( "adkit SDK ADS DEBUG",  "[ForceLog]" + method + " Message:" + message );
		}
	}
}
