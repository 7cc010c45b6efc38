/*
 * Public face of one interstitial ad spot: each instance call forwards to its own
 * InterstitialSpot, and the static setters go to SdkConfig. init hands the ids to the spot and
 * then sets it to ControlState.START; show always passes false as the spot's third argument.
 */
package jp.jalnelin.interstitial;

import android.app.Activity;
import android.content.Context;

/**
 * インタースティシャル広告の枠です。init で枠を設定して動かし、load で広告を読み込み、show で表示します。
 */
public final class InterstitialAd
{
	final InterstitialSpot spot = new InterstitialSpot();


	/**
	 * Static, so this switch and the two below act on every spot in the process, not only on this
	 * one.
	 */
	public static void setTestMode( boolean value )
	{
		SdkConfig.setTestMode( value );
	}


	public static void setDebugLog( boolean value )
	{
		SdkConfig.setDebugLog( value );
	}


	public static void setAppId( String appId )
	{
		SdkConfig.setAppId( appId );
	}


	public void setListener( AdListener listener )
	{
		spot.setListener( listener );
	}


	public void init( Context context, String pid, String mediaId, String spotId )
	{
		spot.init( context, pid, mediaId, spotId );
		spot.setState( ControlState.START );
	}


	public void load( Context context )
	{
		spot.load( context );
	}


	public void show( Activity activity, AdListener listener )
	{
		spot.show( activity, listener, false );
	}


	public void close()
	{
		spot.close();
	}


	public void stop()
	{
		spot.stop();
	}


	public boolean isDisplayable()
	{
		return spot.isDisplayable();
	}
}
