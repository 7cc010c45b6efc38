/*
 * Abstract base for an ad controller: it holds the identifiers passed to init, the list of AdData
 * entries and a synchronized lifecycle state, and subclasses supply the loading, showing, closing
 * and timing rules. Its defaultListener, an AdListenerBridge, reads listener, altListener, ads and
 * handler from here to relay callbacks onto the handler's thread.
 */
package jp.jalnelin.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

abstract class AdController
{
	protected AdListener listener;
	protected AdListener altListener;
	protected String pid = "";
	protected String mediaId = "";
	protected String spotId = "";
	private ControlState state = ControlState.STOP;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the controller, so
	 * every posted callback runs on that thread.
	 */
	final Handler handler = new Handler();
	protected ArrayList<AdData> ads = new ArrayList<AdData>();
	protected AdListener defaultListener = new AdListenerBridge( this );


	final void setListener( AdListener value )
	{
		listener = value;
	}


	// ステータスを設定
	final synchronized void setState( ControlState state )
	{
		this.state = state;
	}


	final synchronized ControlState getState()
	{
		return state;
	}


	final String getPid()
	{
		return pid;
	}


	final String getMediaId()
	{
		return mediaId;
	}


	final String getSpotId()
	{
		return spotId;
	}


	abstract void init( Context context, String pid, String mediaId, String spotId );


	// 広告要求
	abstract void load( Context context );


	abstract void show( Activity activity, AdListener listener, Boolean force );


	abstract void close();


	abstract void stop();


	abstract boolean isDisplayable();


	abstract String buildSpotData() throws AdException;


	abstract void notifyShowComplete();


	abstract void setIntervalTime( int value );


	abstract void setSkipCount( int value );
}
