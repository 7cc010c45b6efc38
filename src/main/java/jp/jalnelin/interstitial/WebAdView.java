/*
 * Represents one ad backed by a WebView inside a transparent, clickable RelativeLayout, and loads,
 * tracks and shows it for a controller. loadAd resets the per-load fields, marks the ad LODING and
 * runs AdLoadCallable on a pool thread, and FutureResultHandler receives its Future on another.
 * The fetch methods query a bidder endpoint and, for a CPC result, a follow-up endpoint that skips
 * campaigns failing their targeting rule. A host activity must be attached through getAdView
 * before showAd, which either hands show parameters to the page script or reports onShow directly.
 */
package jp.jalnelin.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WebAdView extends AdData
{
	WebView webView;
	RelativeLayout container;
	/**
	 * Set only for a DSP bid, five minutes after it is parsed; loadAd resets it to null.
	 */
	Date expireDate;
	/**
	 * Kind of the last entry in the bidder response; showAd branches on whether it is "CPC".
	 */
	String target = "";
	private String categoryId = "";
	private Boolean houseAd = false;
	/**
	 * Filled from the CPC ad's adOptParam when present and written back out by buildAdData.
	 */
	private String adOptParam = "";
	private String targetParam = "";
	String pendingUrl = "";
	/**
	 * Host activity, set by getAdView and cleared by clearActivity; showAd and resizeAdView read
	 * it.
	 */
	Activity activity = null;
	final Handler handler = new Handler();


	/**
	 * Adds this ad's ids and flags under the "result" object of the base device JSON and sets
	 * status to succeed; a JSON failure becomes a RESPONSE error.
	 */
	final String buildAdData()
		throws AdException
	{
		JSONObject json = AdDeviceInfo.createBaseJson();

		try
		{
			JSONObject result = json.getJSONObject( "result" );

			result.put( "advid", this.adId );
			result.put( "ctid", this.categoryId );
			result.put( "housead", this.houseAd );
			result.put( "adoptparam", adOptParam );
			result.put( "targetinopptparam", targetParam );

			json.put( "status", "succeed" );
		}
		catch( JSONException e )
		{
			AdLog.logDebug( "Ad data to ad view data create.", "parse" );
			throw new AdException( AdErrorCode.RESPONSE );
		}

		return json.toString();
	}


	/**
	 * Walks every bidder entry, so target ends as the last entry's kind. A DSP entry supplies
	 * ready HTML and makes the ad DISPLAYABLE, and any other entry only records its cpcUri, with
	 * later entries overwriting earlier ones. When the final target is CPC, the result is what
	 * fetchCpcAd returns, the ad's request URL; otherwise it is the last DSP HTML or an empty
	 * string.
	 */
	final String fetchBidderAd( AdController controller )
		throws AdException
	{
		String cpcUrl = "";
		String html = "";

		// 入札要求
		JSONObject json = AdFetcher.fetchJson( controller, "https://ssp-appapi.adkit.example/api/app/V1.0/bidder.ashx" );

		if( json == null )
		{
			AdLog.logDebug( "Ad response data Error from s.", "empty" );
			throw new AdException( AdErrorCode.RESPONSE );
		}

		try
		{
			JSONArray ads = json.getJSONObject( "result" ).getJSONArray( "ads" );

			for( int i = 0; i < ads.length(); i++ )
			{
				JSONObject ad = ads.getJSONObject(i);

				target = ad.getString( "target" );

				if( target.equals( "DSP" ) )
				{
					html = ad.getString( "html" );

					this.setState( AdState.DISPLAYABLE );

					Calendar d = Calendar.getInstance();
					// DSP HTML counts as valid for 300 seconds from the moment it is parsed.
					d.add( Calendar.SECOND , 300 );
					expireDate = d.getTime();

					AdLog.logDebug( "Ad view create Complate from DSP.", "" );
				}
				else
				{
					cpcUrl = ad.getString( "cpcUri" );
				}
			}
		}
		catch( JSONException e )
		{
			AdLog.logDebug( "Ad response data Error from s.", "parse" );
			throw new AdException( AdErrorCode.RESPONSE );
		}

		if( target.equals( "CPC" ) )
		{
			html = fetchCpcAd( controller, cpcUrl );
		}

		return html;
	}


	/**
	 * Requests CPC ads up to three times, sending a comma list of campaign ids to skip; each
	 * campaign whose targeting does not match joins the list and the request repeats. The first
	 * accepted ad sets the controller's interval and skip count, the display type and this ad's
	 * ids, and its request URL is returned. A missing URL, a null reply, an error object, an empty
	 * list, a parse failure or a default ad throws instead.
	 */
	final private String fetchCpcAd( AdController controller, String cpcUrl )
		throws AdException
	{
		int count = 0;
		StringBuilder skip = new StringBuilder();

		if( cpcUrl.equals( "" ) )
		{
			AdLog.logException( null );
			throw new AdException( AdErrorCode.RESPONSE );
		}

		while( count < 3 )
		{
			JSONObject json = AdFetcher.fetchJson( controller, cpcUrl, skip.toString() );

			if( json == null )
			{
				AdLog.logDebug( "Ad response data Error from c.", "empty" );
				throw new AdException( AdErrorCode.RESPONSE );
			}
			else
			{
				try
				{
					// The reply carries "error" as the string "null" when there is none; any other
					// value is read as an object whose code 0002 means AUTHORITY, and every other
					// code means RESPONSE. A missing key throws and becomes RESPONSE.
					if( !json.getString( "error" ).equals( "null" ) )
					{
						if( json.getJSONObject( "error" ).getString( "code" ).equals( "0002" ) )
						{
							AdLog.logDebug( "Ad response data Error from c.", "authority" );
							throw new AdException( AdErrorCode.AUTHORITY );
						}

						AdLog.logDebug( "Ad response data Error from c.", "response" );
						throw new AdException( AdErrorCode.RESPONSE );
					}

					JSONObject result = json.getJSONObject( "result" );
					JSONArray ads = result.getJSONArray( "ads" );

					if( ads.length() == 0 )
					{
						AdLog.logDebug( "Ad response data Error from c.", "response" );
						throw new AdException( AdErrorCode.RESPONSE );
					}

					// Only the first ad of each reply is considered.
					JSONObject ad = ads.getJSONObject(0);

					// Targeting
					if( !ad.getString( "schemeTarget" ).equals( "null" ) )
					{
						// schemeTarget holds URL-encoded JSON, so it is decoded as UTF-8 and
						// parsed before matching.
						JSONObject obj = new JSONObject( URLDecoder.decode( ad.getString( "schemeTarget" ), "UTF8" ) );

                        if( matchesTargeting(obj) ){
							AdLog.logException( null );
						}
						else {
							count++;
							AdLog.logException( null );
							// Trace: a first rejected campaign A gives skip "A", and a second, B,
							// gives "A,B"; a third rejection brings count to 3 and ends the loop.
							if( count == 1 ) {
							    skip.append( ad.getString( "campaignId" ) );
							}
							else {
							    skip.append( "," + ad.getString( "campaignId" ) );
							}
							continue;
					    }
					}

					// Not Deliver Check
					if( ad.getBoolean( "isDefaultAd" ) )
					{
						// A default ad means there is nothing real to deliver, so this ad goes to
						// ERROR instead of being retried.
						this.setState( AdState.ERROR );
						throw new AdException( AdErrorCode.NOT_DELIVERY_AD );
					}

					if( result.has( "intervalTime" ) )
					{
						controller.setIntervalTime( result.getInt( "intervalTime" ) );
						AdLog.logException( null );
					}

					if( result.has( "skipCount" ) ) {
						controller.setSkipCount( result.getInt( "skipCount" ) );
						AdLog.logException( null );
					}

					if( ad.has( "adOptParam" ) )
					{
						adOptParam = ad.getString( "adOptParam" );
					}

					if( ad.has( "viewType" ) ) {
					    // viewType "1" selects VIEW and any other value selects DIALOG; a missing
					    // key leaves the display type unchanged.
					    if( ad.getString( "viewType" ).equals( "1" ) ) {
					        this.setDisplayType( AdDisplayType.VIEW );
					    }
					    else {
					        this.setDisplayType( AdDisplayType.DIALOG );
                        }
                    }

					adId = ad.getString( "advertisementId" );
					categoryId = ad.getString( "categoryId" );
					houseAd = ad.getBoolean( "isHouseAd" );

					// This request URL becomes fetchBidderAd's result for CPC ads.
					return ad.getString( "advertisementRequestUrl" );
				}
				catch( JSONException e )
				{
					AdLog.logDebug( "Ad response data Error from c.", "parse" );
					throw new AdException( AdErrorCode.RESPONSE );
				}
				catch( UnsupportedEncodingException e1 )
				{
					e1.printStackTrace();
				}
			}
		}

		// Reached only after three targeting rejections, since count grows only on a rejection.
		this.setState( AdState.ERROR );
		throw new AdException( AdErrorCode.NOT_DELIVERY_AD );
	}


	// Sets the padding and size of the ad view; width and height are swapped in landscape
	static void resizeAdView( WebAdView view, int top, int left, int width, int height )
	{
		// Example: in landscape, a request for width 320 and height 480 is laid out at width 480
		// and height 320; with no activity attached, nothing is swapped.
		if( view.activity != null && AdDeviceInfo.getOrientation( view.activity ).equals( "l" ) )
		{
			int swap = width;
			width = height;
			height = swap;
		}

		view.container.setPadding( left, top, 0, 0 );
		view.webView.setPadding( left, top, 0, 0 );
		view.container.getLayoutParams().width = width;
		view.container.getLayoutParams().height = height;
		view.webView.getLayoutParams().width = width;
		view.webView.getLayoutParams().height = height;
		view.container.requestLayout();
	}


	/**
	 * Any AdException from TargetingRule counts as a non-match, so that campaign is skipped
	 * instead of failing the load.
	 */
	private static boolean matchesTargeting(JSONObject jsonData) {
		boolean matches;
		try {
			TargetingRule rule = TargetingRule.parse( jsonData, null );
			matches = rule.matches();
		}
		catch (AdException e) {
			AdLog.logException( e );
			matches = false;
		}
		return matches;
	}


	// Notifies the listener once and then releases it
	static void notifyLoaded( WebAdView view )
	{
		if( view.listener != null )
		{
			view.listener.onLoaded();
			// Clearing the field makes a second call do nothing until showAd stores a new
			// listener.
			view.listener = null;
		}
	}


	static void clearActivity( WebAdView view )
	{
		view.activity = null;
	}


	/**
	 * Builds the view tree without loading anything. The controller goes to the WebView client,
	 * and the container is made clickable with a click listener that does nothing.
	 */
	WebAdView( AdController controller, Context context, AdListener listener )
		throws AdException
	{
		super( listener );

		container = new RelativeLayout( context );
		container.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT ) );
		container.setId( 985478646 );
		container.setBackgroundColor( Color.TRANSPARENT );
		container.setClickable( true );
		container.setOnClickListener( new NoOpClickListener( this ) );

		webView = new WebView( context );
		webView.setBackgroundColor( Color.TRANSPARENT );
		webView.setVerticalScrollbarOverlay( true );
		webView.getSettings().setAppCacheEnabled( true );
		
		// Use a software layer on hardware-accelerated WebViews (API level 11+)
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && webView.isHardwareAccelerated() ) {
			webView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
		}

		// JavaScript must be on for the ShowComplete and ShowAdBefore calls made through loadUrl.
		webView.getSettings().setJavaScriptEnabled( true );
		webView.setWebViewClient( new AdWebViewClient( this, controller ) );
		container.addView( webView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
	}


	@Override
	final RelativeLayout getAdView( Activity activity )
	{
		AdLog.logException( null );
		// A null activity keeps the one already attached, so the container can be fetched without
		// detaching the host.
		if( activity != null ) this.activity = activity;
		return container;
	}


	@Override
	final void onShowComplete()
	{
		AdLog.logException( null );
		// Tells the page script the ad is on screen, then marks this ad DISPLAING.
		webView.loadUrl( "javascript:ShowComplete();" );
		this.setState( AdState.DISPLAING );
	}


	@Override
	final void loadAd(
		final AdController controller,
		final Context context )
	{
		// Clears the per-load fields before the ad becomes LODING, so a target, expiry or house
		// flag from an earlier load is not read while the new fetch runs.
		target = "";
		categoryId = "";
		houseAd = false;
		pendingUrl = "";
		expireDate = null;
		this.setState( AdState.NONE );
		createdDate = new Date();
		this.setState( AdState.LODING );

		// 広告読み込み処理
		AdLoadCallable task = new AdLoadCallable( this, controller, context );

		// The load runs on a pool thread, and its Future goes to FutureResultHandler on a second
		// pool thread, so this method returns at once.
		Future future = Executors.newCachedThreadPool().submit( task );

		Executors.newCachedThreadPool().submit(
			new FutureResultHandler(
				this,
				future
			)
		);
	}


	@Override
	final void showAd( AdListener listener )
		throws AdException
	{
		AdLog.logException( null );
		if( activity == null )
		{
			AdLog.logException( null );
			throw new AdException( AdErrorCode.UNKNOWN );
		}

		this.listener = listener;

		if( target.equals( "CPC" ) )
		{
			webView.loadUrl("javascript:ShowAdBefore('" + AdDeviceInfo.getInstance().buildShowParam( activity, SdkConfig.getAppId() ) + "');");
			
			AdLog.logException( null );
		}
		else
		{
			if( this.listener != null )
			{
				AdLog.logException( null );
				this.listener.onShow();
			}
		}
		AdLog.logException( null );
	}


	@Override
	final Date getExpireDate()
	{
		return expireDate;
	}


	@Override
	final Date getCreatedDate()
	{
		return createdDate;
	}
}
