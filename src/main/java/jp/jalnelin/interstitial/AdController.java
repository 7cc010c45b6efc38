package jp.jalnelin.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

abstract class AdController
{
	protected AdListener listener;
	protected AdListener altListener;
	protected String adId = "";
	protected String categoryId = "";
	protected String targetUrl = "";
	private ControlState state = ControlState.STOP;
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


	final String getAdId()
	{
		return adId;
	}


	final String getCategoryId()
	{
		return categoryId;
	}


	final String getTargetUrl()
	{
		return targetUrl;
	}


	abstract void init( Context context, String adId, String categoryId, String targetUrl );


	// 広告要求
	abstract void load( Context context );


	abstract void show( Activity activity, AdListener listener, Boolean isROTATE );


	abstract void close();


	abstract void stop();


	abstract boolean isDisplayable();


	abstract String fetchAdHtml() throws AdException;


	abstract void notifyShowComplete();


	abstract void setIntervalTime( int value );


	abstract void setSkipCount( int value );
}
