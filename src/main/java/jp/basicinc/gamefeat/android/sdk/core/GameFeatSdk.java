/*
 * Ad client that keeps its state in one SharedPreferences file per app package and talks to the ad
 * server through HttpRequest calls, whose results come back through callback objects. start saves
 * which ad kinds are enabled, then initialize builds a device description and either fetches a
 * device UUID or requests every ad kind at once. parseAdsResponse caches the returned customs,
 * icons, popups and impression data in preferences, and the popup, icon-binding and custom-ad
 * methods later read that cache. Ad taps go through handleMarketUrl or handleUrl, which report the
 * click, record a pending conversion entry and open a store, browser or in-app page. Every method
 * that reads preferences needs context set first, by start, updateSiteVersion or getInstance.
 */
package jp.basicinc.gamefeat.android.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.basicinc.gamefeat.android.sdk.model.AdType;
import jp.basicinc.gamefeat.android.sdk.util.SdkUtils;
import jp.basicinc.gamefeat.android.sdk.task.SiteInfoTask;
import jp.basicinc.gamefeat.android.sdk.view.AdButtonView;
import jp.basicinc.gamefeat.android.sdk.view.AdItemView;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatAppActivity;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatAppChildActivity;
import jp.basicinc.gamefeat.android.sdk.view.PopupDialog;
import jp.basicinc.gamefeat.android.sdk.view.callback.PopupCallback;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object holds the session state: UUID, site id, site version, cached results, registered icon
 * views and refresh timer. The static instance points at the first object ever built.
 */
public class GameFeatSdk
{
	public static final String API_BASE_URL =  "https://www.gamefeat.net/api/v1/";

	private static final String BANNER_URL =              API_BASE_URL + "requestBanner";
	private static final String RECT_BANNER_URL =              API_BASE_URL + "requestRectBanner";
	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000. saveCpi adds it to the current time to set
	 * when a pending conversion expires.
	 */
	private static final long DAY_IN_MILLIS =              86400000L;

	private static final String ICON_ADS_URL =              API_BASE_URL +"requestIconAds.json";
	private static final String INSTALLED_APPS_URL =              API_BASE_URL +"reportInstallApps";
	private static final String KEY_AD_ID =              "ad_id";
	private static final String KEY_CPI =              "cpi";
	private static final String KEY_CV_TIME =              "cv_time";
	private static final String KEY_EXPIRE =              "expire";
	private static final String KEY_JSON_BUTTON_ID =              "json_gf_button_id";
	private static final String KEY_JSON_BUTTON_URL =              "json_gf_button_url";
	private static final String KEY_JSON_CUSTOMS =              "json_customs";
	private static final String KEY_JSON_ICONS =              "json_icons";
	private static final String KEY_JSON_IMP =              "json_imp";
	private static final String KEY_JSON_POPUPS =              "json_popups";
	private static final String KEY_USE_CUSTOM =              "useCustom";
	private static final String KEY_USE_ICON =              "useIcon";
	private static final String KEY_USE_POPUP =              "usePopup";
	private static final String KEY_USER_AGENT =              "useragent";
	private static final String KEY_UUID =              "uuid";
	private static final String META_SITE_ID =              "gamefeat_site_id";
	private static final String OVERLAY_URL =              API_BASE_URL + "requestOverlay";
	private static final String POPUP_ICON_ADS_URL =              API_BASE_URL + "requestPopupIconAds.json";
	private static final String PREF_NAME_PREFIX =              "gamefeat_sdk";
	private static final String REPORT_CLICK_URL =              API_BASE_URL + "reportClick/";
	private static final String REPORT_CV_URL =              API_BASE_URL + "reportCv/";
	private static final String REPORT_ICON_CV_URL =              API_BASE_URL + "reportIconCv/";
	private static final String REPORT_ICON_MEDIA_IMP_URL =                API_BASE_URL + "reportIconMediaImp.json";
	private static final String REPORT_POPUP_CV_URL =               API_BASE_URL + "reportPopupCv/";
	private static final String REPORT_URL_CLICK_URL =               API_BASE_URL + "reportUrlClick/";
	private static final String REPORT_URL_CV_URL =               API_BASE_URL + "reportUrlCv/";
	private static final String REPORT_UUID_URL =               API_BASE_URL + "reportUUID.json";
	private static final String REQUEST_AD_DETAIL_URL =               API_BASE_URL + "requestAdDetail";
	private static final String REQUEST_ADS_ALL_URL =               API_BASE_URL + "requestAdsAll.json";
	private static final String REQUEST_ADS_URL =               API_BASE_URL + "requestAds";
	private static final String REQUEST_APP_LIST_URL =               API_BASE_URL + "requestAppList.json";
	private static final String REQUEST_UUID_URL =               API_BASE_URL + "requestUUID.json";
	private static final String REQUEST_WALLBTN_URL =               API_BASE_URL + "requestWallBtn.json";
	private static final String SCHEME =               "gamefeat://";

	private static final String API_VERSION = "v1";
	public static final String AD_ICON_PREFIX =  "ad_icon_";
	public static final String AD_POPUP_PREFIX =  "ad_popup_";
	public static final String AD_URL_PREFIX =  "ad_url_";
	public static final String KEY_SITE_ID =  "siteID";
	public static final String KEY_BTN_ID =  "btnID";
	public static final String KEY_ADS_TYPE =  "adsType";

	public static final String SDK_VERSION =  "3.3.0";

	/**
	 * Set by the first constructor call or by getInstance. Later constructions through
	 * createInstance do not replace it.
	 */
	private static GameFeatSdk instance;
	/**
	 * Static, so setSampleRate on any object changes popup sampling for all of them. At the
	 * default of 1, shouldSample always returns true.
	 */
	private static int sampleRate =  1;

	/**
	 * Builds the default user-agent text from the device model and API level. initialize appends
	 * SIM details to it, and getUserAgent falls back to this string when none has been saved.
	 */
	private static String buildUserAgent()
	{
		return new StringBuilder("Andorid; GameFeatSDK; ").append(Build.MODEL).append("; API LEVEL ").append(Build.VERSION.SDK_INT).append("; ").toString();
	}

	public String uuid;
	/**
	 * Cached server results and the flag that says whether they are ready. requestAds clears and
	 * nulls resultList before a new fetch, and getResultList hands it out only while loaded is
	 * true.
	 */
	private List cachedList;
	private AdType currentAdsType =  AdType.DEFAULT;
	private Timer timer;
	private TimerTask timerTask;
	private AdButtonView wallButton;
	Handler handler;
	public String siteVersion;

	public String buildInfo;

	Context context;
	String siteId;
	private PopupDialog popupDialog;
	ResponseCallback responseCallback;
	public String deviceInfo =  "";

	/**
	 * Non-null while an ad-list request from requestAds is outstanding. isRequesting reports
	 * exactly this, and requestAds cancels the old request before starting a new one.
	 */
	public HttpRequest currentRequest =  null;
	boolean loaded =  false;
	List resultList =  null;
	Calendar lastUpdated =  null;
	private JSONArray iconArray =  null;
	/**
	 * Icon views registered through addIconView, capped at 20. Their count becomes the count
	 * parameter that requestAllAds sends.
	 */
	private List itemViews;

	private Calendar updateTime =  null;


	/**
	 * Delay in seconds before the one-shot refresh timer fires. setRefreshSeconds keeps it at 10
	 * or more.
	 */
	private int refreshSeconds =  30;
	private int selectedIndex =  -1;
	private Boolean displayText =  true;
	Boolean active =  false;
	/**
	 * Starts false and becomes true once startTimer runs. bindIconViews then asks for "Icons"
	 * impression data instead of "Popups".
	 */
	private Boolean iconMode =  false;
	private Boolean initialized =  false;
	/**
	 * Lets requestAllAds send isFirstRequest=1 only on its first call for this object.
	 */
	private Boolean firstRequest =  true;


	/**
	 * Starts equal to REPORT_CLICK_URL's value. setClickUrlType switches it between that and
	 * REPORT_URL_CLICK_URL, and reportClick builds on whichever is current.
	 */
	private String clickUrl =  "https://www.gamefeat.net/api/v1/reportClick/";
	public GameFeatSdk()
	{
		super();
		// Only the first object built registers itself, so a second one made through
		// createInstance works alongside the shared instance without replacing it.
		if (instance == null)
			instance =  this;

		itemViews =  new ArrayList();
	}


	private void startUuidTask()
	{
		// Fetches a device id in the background. initialize starts this only when no UUID is
		// stored yet.
		new DeviceIdTask(this).execute(new Void[0]);
	}

	private String loadUuid()
	{
		SharedPreferences prefs =  getPrefs();
		// Returns the empty string when no UUID has been saved. hasUuid treats that as missing.
		return prefs.getString("uuid", "");
	}


	/**
	 * Reads the impression data that parseAdsResponse stored. With nothing stored, or unparsable
	 * text, it returns an empty object, so the lookups in requestAllAds throw JSONException and
	 * those values stay empty.
	 */
	private JSONObject loadImpJson()
	{
		JSONObject imp = new JSONObject();
		try
		{
			SharedPreferences prefs =  getPrefs();
			imp =  new JSONObject(prefs.getString("json_imp", ""));
		}
		catch (JSONException e)
		{
		}
		return imp;
	}

	/**
	 * Popup data cached by parseAdsResponse. It falls back to an empty object, so showPopup's
	 * getJSONObject("Popup") throws and the popup callback is closed.
	 */
	private JSONObject loadPopupJson()
	{
		JSONObject popups = new JSONObject();
		try
		{
			SharedPreferences prefs =  getPrefs();
			popups =  new JSONObject(prefs.getString("json_popups", ""));
		}
		catch (JSONException e)
		{
		}
		return popups;
	}

	final Boolean isIconEnabled()
	{
		SharedPreferences prefs =  getPrefs();
		return prefs.getBoolean( "useIcon", false);
	}

	/**
	 * Returns the pending-conversion map keyed by pid, or null when none is stored or the text
	 * does not parse. Every caller replaces null with a new empty object.
	 */
	final JSONObject loadCpi()
	{
		SharedPreferences prefs =  getPrefs();
		JSONObject json =  null;
		try
		{
			json =  new JSONObject(prefs.getString("cpi", ""));
		}
		catch (Exception e)
		{
		}
		return json;
	}

	/**
	 * The file name is PREF_NAME_PREFIX, an underscore and the host package name. A
	 * NullPointerException follows if context has not been set.
	 */
	final SharedPreferences getPrefs()
	{
		String name =  new StringBuilder(PREF_NAME_PREFIX).append("_").append(context.getPackageName()).toString();
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// True roughly once in every sampleRate calls
	private boolean shouldSample()
	{
		// offset starts in 0..9999. The modulo and +1 fold it into 1..sampleRate, and only the
		// value sampleRate passes. For example, with sampleRate 3 the result is true when offset %
		// 3 is 2.
		boolean retVal =  false;
		int denominator =  10000;
		{
			int offset =  (int) (Math.random() * denominator);
			offset =  offset % (sampleRate - 1 + 1) + 1;

			if (offset == sampleRate)
			{
				retVal =  true;
			}
		}

		return retVal;
	}

	final void requestSiteInfo(SiteInfoCallback callback)
	{
		// Starts the site-info fetch and reports the UUID at the same time. The callback argument
		// reaches reportUuid, whose declared type is ResponseCallback.
		new SiteInfoTask(this.context, this).execute(new Void[0]);
		reportUuid(callback);
	}

	private void refreshUuid()
	{
		// ConnectCallback receives the result of the UUID request made here. ensureInitialized and
		// reinitialize use this path when no UUID is stored.
		this.requestUuid(new ConnectCallback(this));
	}

	final void requestAds()
	{
		// Loaded drops to false before any cancel, so getResultList returns null until the new
		// request's callback marks results ready.
		loaded =  false;
		if (currentRequest != null)
		{
			currentRequest.cancel(true);
			currentRequest =  null;
			if (resultList != null)
			{
				resultList.clear();
				resultList =  null;
			}
		}

		// Reloads the UUID and site id right before building the URL, so values saved since the
		// last call are used.
		uuid =  loadUuid();
		loadSiteId();
		siteId =  getSiteId();

		currentRequest =  new HttpRequest(new AdsRequestCallback(this));
		String btnId = getButtonId();
		// Asks for a JSON ad list with the saved button id. getButtonId returns "" when
		// applyWallButton has never stored one.
		String request_url = REQUEST_ADS_URL + "?uuid=" +this.uuid + "&site_id=" + siteId + "&type=json&site_ver=" + siteVersion + "&btn_id=" + btnId + "&sdk_ver=" +SDK_VERSION;
		currentRequest.request(request_url);
	}

	private void reportIconImpressions()
	{
		// Sends the site id and saved user agent once per onResume.
		loadSiteId();
		siteId =  getSiteId();
		HttpRequest request =  new HttpRequest(new IconImpCallback(this));
		request.request(REPORT_ICON_MEDIA_IMP_URL + "?site_id="+ siteId, getUserAgent());
	}

	public static GameFeatSdk createInstance()
	{
		return new GameFeatSdk();
	}

	/**
	 * Sets the context only when this call creates the object. An instance that already exists
	 * keeps whatever context it had before.
	 */
	public static GameFeatSdk getInstance(Context context)
	{
		if (instance == null)
		{
			instance =  new GameFeatSdk();
			instance.setContext(context);
		}

		return instance;
	}

	/**
	 * Shows a popup built from the cached "Popup" object and "Icon" array. When the network is
	 * unavailable, or when any of the six popup fields or the icon array is missing, only
	 * callback.onClosed runs.
	 */
	private void showPopup(Activity activity, PopupCallback callback, int screenOrientation, String linkType)
	{
		if (SdkUtils.isNetworkAvailable(activity) ==  true)
		{
			try
			{
				JSONObject popups =  loadPopupJson();
				JSONObject popup =  popups.getJSONObject("Popup");
				JSONArray icons = popups.getJSONArray("Icon");
				popupDialog =  new PopupDialog(activity, callback);
				// linkType is null for start popups and "EXIT" for exit popups. PopupDialog
				// receives it together with the orientation from getOrientation.
				popupDialog.setPopupData( screenOrientation, popup.getString("redirect_url"), popup.getString("link_type"), popup.getString("package_name"), popup.getString("ad_id"), popup.getString("banner_url"), icons, linkType);
				popupDialog.show();
			}
			catch (JSONException e)
			{
				callback.onClosed();
			}
			return;
		}

		callback.onClosed();
		return;
	}
	/**
	 * The first argument is the pid key from the pending-conversion map, and ads_id carries a type
	 * prefix when one was saved.
	 */
	private void reportConversion(String gf_pid, String ads_id, long overrideTimestamp)
	{
		HttpRequest request =  new HttpRequest(new CvReportCallback(this, gf_pid, overrideTimestamp));
		// A stored conversion time of 0 means none was recorded, so the current time is sent
		// instead.
		long timestamp =  overrideTimestamp ==  0 ? System.currentTimeMillis() : overrideTimestamp;
		// The prefix picks the endpoint and is stripped from the id that is sent. For example,
		// "ad_icon_42" goes to REPORT_ICON_CV_URL with ad_id=42, while an unprefixed "42" goes to
		// REPORT_CV_URL.
		if (ads_id.startsWith( AD_POPUP_PREFIX))
			request.request(REPORT_POPUP_CV_URL +"?pid="+ gf_pid + "&uuid=" + uuid +"&site_id="+ siteId + "&ad_id=" + ads_id.replace( AD_POPUP_PREFIX, "") + "&cv_time=" + timestamp);
		else if (ads_id.startsWith(AD_ICON_PREFIX))
			request.request(REPORT_ICON_CV_URL +"?pid="+ gf_pid + "&uuid=" + uuid +"&site_id="+ siteId + "&ad_id=" + ads_id.replace(AD_ICON_PREFIX , "") + "&cv_time=" + timestamp);
		else if (ads_id.startsWith(AD_URL_PREFIX))
			request.request(REPORT_URL_CV_URL +"?pid="+ gf_pid + "&uuid=" + uuid +"&site_id="+ siteId + "&ad_id=" + ads_id.replace(AD_URL_PREFIX , "") + "&cv_time=" + timestamp);
		else
			request.request(REPORT_CV_URL +"?pid="+ gf_pid + "&uuid=" + uuid +"&site_id="+ siteId + "&ad_id=" + ads_id + "&cv_time=" + timestamp);
	}

	/**
	 * Sends one request for all ad kinds, with the enabled flags saved by start and the stored
	 * impression strings for adsType. The response goes to the given callback through
	 * SessionCallbackAdapter.
	 */
	private void requestAllAds(String adsType, ResponseCallback callback)
	{
		SharedPreferences prefs =  getPrefs();
		Integer useCustom = prefs.getBoolean(KEY_USE_CUSTOM, false) == true ? 1 : 0;
		Integer useIcon = prefs.getBoolean(KEY_USE_ICON, false) == true ? 1 : 0;
		Integer usePopup = prefs.getBoolean(KEY_USE_POPUP, false) == true ? 1 : 0;
		// Sends count only when icon views are registered. For example, four views give
		// "&count=4", and none leaves the parameter out.
		String fixedCount = itemViews.size() > 0 ? "&count=" + itemViews.size() : "";
		uuid =  loadUuid();
		loadSiteId();
		siteId =  getSiteId();
		JSONObject imp =  loadImpJson();
		String strPopup =  "";
		String strIconPopup =  "";
		String strPopupSelf =  "";
		String strIcon =  "";
		String strIconSelf =  "";
		String strCustom =  "";

		try
		{
			// Callers in this file pass the literals "Icons", "Popups" or "Customs".
			// requestDefaultAds passes null, so no branch runs and every impression field stays
			// empty.
			if (adsType ==  "Icons")
			{
				JSONObject items =  imp.getJSONObject("Icons");

				strIcon =  items.getString("imp_icon");
				strIconSelf =  items.getString("imp_icon_self");
			}
			else if (adsType ==  "Popups")
			{
				JSONObject items =  imp.getJSONObject("Popups");


				strIconPopup =  items.getString("imp_icon");
				strPopupSelf =  items.getString("imp_popup_self");
				strPopup =  items.getString("imp_popup");

				strIconSelf =  items.getString("imp_icon_self");
			}
			else if (adsType ==  "Customs")
			{
				strCustom =  imp.getString("Customs");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Integer isFirstRequest = firstRequest ==  true ? 1 : 0;
		firstRequest =  false;
		// Produces a query of the form
		// popup=&icon_popup=&self_popup=&icon=a&self_icon=b&custom=&isFirstRequest=0. Empty
		// strings stay as empty values.
		String imps =  String.format("popup=%s&icon_popup=%s&self_popup=%s&icon=%s&self_icon=%s&custom=%s&isFirstRequest=%d", strPopup, strIconPopup, strPopupSelf, strIcon, strIconSelf, strCustom, isFirstRequest);
		HttpRequest request =  new HttpRequest(new SessionCallbackAdapter(this, callback));
		StringBuilder url = new StringBuilder(REQUEST_ADS_ALL_URL);
		url.append("?uuid=").append(uuid).append("&site_id=").append(siteId).append("&useCustom=").append(useCustom).append("&useIcon=").append(useIcon);
		url.append("&usePopup=").append(usePopup).append(fixedCount).append("&").append(imps);
		request.request(url.toString(), getUserAgent());

	}

	/**
	 * Posts a JSON body with uuid, site_id and the given package array. putOpt skips the packages
	 * key when apps is null.
	 */
	private void reportInstalledApps(JSONArray apps, ResponseCallback callback)
	{
		HttpRequest request =  new HttpRequest(new InstalledAppsCallback(this, callback));
		JSONObject app =  new JSONObject();
		try
		{
			app.put("uuid",  uuid);
			app.put("site_id", siteId);
			app.putOpt("packages", apps);
		}
		catch (Exception e1) { }
		request.post(INSTALLED_APPS_URL, app.toString());
	}

	/**
	 * The first argument is the map key and the second is stored as ad_id. A repeated key
	 * overwrites the old entry, resetting its expiry to one day from now and cv_time to 0.
	 */
	private void saveCpi(String adsId, String uid)
	{
		JSONObject cpi = loadCpi();
		if (cpi == null)
		{
			cpi =  new JSONObject();
		}
		try
		{
			if (cpi.has(adsId) ==  true)
			{
				cpi.remove(adsId);
			}
			JSONObject item =  new JSONObject();
			item.put("ad_id", uid);
			// The expiry is checked by reportPendingConversion, which reports before it and
			// deletes the entry after it.
			item.put("expire", System.currentTimeMillis() + DAY_IN_MILLIS);
			item.put("cv_time", 0);
			cpi.put(adsId, item);
			SharedPreferences.Editor e =  getPrefs().edit();
			e.putString("cpi", cpi.toString());
			e.commit();
		}
		catch (Exception e1) { }
		return;
	}

	/**
	 * Reads btn_url and btn_id from the response's "Items" object into the button and persists
	 * both. getButtonId and getButtonUrl later return them. A missing field stops the method at
	 * that point.
	 */
	final void applyWallButton(AdButtonView button, String data)
	{
		try
		{
			JSONObject response =  new JSONObject(data);
			JSONObject items =  response.getJSONObject("Items");
			button.setBtnURL(items.getString("btn_url"));
			button.setBtnId(items.getString("btn_id"));
			getPrefs().edit().putString(KEY_JSON_BUTTON_URL, button.getBtnURL()).putString(KEY_JSON_BUTTON_ID, button.getBtnId()).commit();
		}
		catch (JSONException e)
		{
		}
	}

	// 1 for landscape, 0 otherwise
	private int getOrientation(Activity activity)
	{
		int ret =  0;
		int screenOrientation = activity.getResources().getConfiguration().orientation;
		switch (screenOrientation)
		{
			case Configuration.ORIENTATION_LANDSCAPE:
				ret =  1;
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				ret =  0;
				break;

			case Configuration.ORIENTATION_SQUARE:
				ret =  0;
				break;

			case Configuration.ORIENTATION_UNDEFINED:
				ret =  0;
				break;

		}
		return ret;
	}

	/**
	 * Order matters here: context is set first so getPrefs works, and the UUID is loaded before
	 * hasUuid checks it.
	 */
	private void initialize(Context context)
	{
		setContext(context);
		initialized =  true;
		try
		{
			loadSiteId();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		uuid =  loadUuid();
		// Any TelephonyManager failure keeps whatever has been appended so far. The saved user
		// agent may therefore lack some or all of the operator fields.
		deviceInfo =  buildUserAgent();

		try
		{
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceInfo =  new StringBuilder(deviceInfo).append("Operator=").append(manager.getSimOperator()).append("; ").toString();
			deviceInfo =  new StringBuilder(deviceInfo).append("OperatorName=").append(manager.getSimOperatorName()).append("; ").toString();
			deviceInfo =  new StringBuilder(deviceInfo).append("PhoneType=").append(manager.getPhoneType()).append("; ").toString();
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		saveUserAgent(deviceInfo);
		// Without network nothing is requested. With network, a missing UUID triggers the
		// device-id task, and otherwise all ads are requested with no impression type.
		if (SdkUtils.isNetworkAvailable(context) ==  true)
		{
			if (this.hasUuid() ==  false)
				startUuidTask();
			else
			{
				requestDefaultAds(null);
			}
		}
		return;
	}

	/**
	 * Sends the same enabled flags as requestAllAds, plus site version and button id, so the
	 * server learns this UUID and site configuration.
	 */
	private void reportUuid(ResponseCallback callback)
	{
		SharedPreferences prefs =  getPrefs();
		Integer useCustom = prefs.getBoolean(KEY_USE_CUSTOM, false) == true ? 1 : 0;
		Integer useIcon = prefs.getBoolean(KEY_USE_ICON, false) == true ? 1 : 0;
		Integer usePopup = prefs.getBoolean( KEY_USE_POPUP, false) == true ? 1 : 0;
		HttpRequest request =  new HttpRequest(new SessionCallbackAdapter(this, callback));
		StringBuilder url = new StringBuilder(REPORT_UUID_URL);
		url.append("?uuid=").append(uuid).append("&site_id=").append(siteId);
		url.append("&useCustom=").append(useCustom).append("&useIcon=").append(useIcon).append("&usePopup=").append(usePopup);
		url.append("&site_ver=").append(siteVersion).append("&btn_id=").append(getButtonId());
		request.request(url.toString(), getUserAgent());
	}

	private void setContext(Context ctx)
	{
		context =  ctx;
	}


	private void registerCallback(ResponseCallback callback)
	{
		responseCallback =  callback;
	}

	private void saveUserAgent(String ua)
	{
		SharedPreferences.Editor e =  getPrefs().edit();
		e.putString("useragent", ua);
		e.commit();
		return;
	}

	private void requestDefaultAds(String adsType)
	{
		// AdsCallback receives the combined ad response.
		requestAllAds(adsType, new AdsCallback(this));
		return;
	}

	final void saveUuid(String uuid)
	{
		SharedPreferences.Editor e =  getPrefs().edit();
		e.putString( KEY_UUID, uuid);
		e.commit();
	}


	/**
	 * The four keys must all be present. Parsing happens before any write, so a missing key
	 * returns false with nothing cached. On success, setIconArray also stamps updateTime.
	 */
	final boolean parseAdsResponse(String response)
	{
		try
		{
			JSONObject res =  new JSONObject(response);
			JSONArray customs = res.getJSONArray("Customs");
			JSONArray icons = res.getJSONArray("Icons");
			JSONObject popups = res.getJSONObject("Popups");
			JSONObject imp =  res.getJSONObject("Imp");
			SharedPreferences prefs =  getPrefs();
			prefs.edit().putString( KEY_JSON_CUSTOMS, customs.toString()).commit();
			prefs.edit().putString( KEY_JSON_ICONS, icons.toString()).commit();
			prefs.edit().putString( KEY_JSON_POPUPS, popups.toString()).commit();
			prefs.edit().putString( KEY_JSON_IMP, imp.toString()).commit();
			setIconArray(icons);
		}
		catch (JSONException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Opens another installed package's preferences under the same naming rule as getPrefs. It
	 * returns null if that package's context cannot be created.
	 */
	private SharedPreferences getPackagePrefs(String packageName)
	{
		SharedPreferences prefs =  null;
		try
		{
			Context paCtx =  context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
			String name =  new StringBuilder(PREF_NAME_PREFIX).append("_").append(packageName).toString();
			prefs =  paCtx.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		catch (Exception e)
		{
		}
		return prefs;
	}

	/**
	 * Searches the cached customs for an entry whose "scheme" equals packageName and returns its
	 * "url". For example, a match at index 1 of 3 ends the loop with i = 1, so the url is kept.
	 */
	private String findCustomUrl(String packageName)
	{
		String url = "";
		JSONArray customs =  new JSONArray();
		try
		{
			SharedPreferences prefs =  getPrefs();
			customs =  new JSONArray(prefs.getString("json_customs", ""));
			int i =  0;
			while (i < customs.length())
			{
				try
				{
					JSONObject item =  customs.getJSONObject(i);
					String pkg =  item.getString("scheme");
					url =  item.getString("url");
					if (packageName.equals(pkg) ==  true)
						break;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					url =  "";
					break;
				}
				i++;
			}
			// no scheme matched
			if (i >= customs.length())
				url =  "";
		}
		catch (JSONException e1)
		{

		}

		return url;
	}


	/**
	 * Routes a stored custom URL. It matches handleMarketUrl except that it uses parseUrlAdInfo,
	 * which saves the pending conversion with the ad_url_ prefix so it is reported to the URL
	 * conversion endpoint.
	 */
	private void handleUrl(String url)
	{
		// Any URL containing "market" reports the click and opens the URL as given.
		if (url.indexOf("market") >= 0)
		{
			AdInfo item = this.parseUrlAdInfo(url);
			this.openMarketForAd(context, item, url);
		}
		else
		{

			if (url.indexOf("gfbrowser") >= 0)
			{
				// A "gfbrowser" URL opens its url query parameter. When that parameter is absent,
				// nothing happens.
				String location = extractUrlParam(url);
				if (location.length() > 0)
				{
					AdInfo item = parseUrlAdInfo(url);
					openMarketForAd(context, item, location);
				}
			}
			else if (isNotGameFeatScheme(url))
			{
				// A URL that does not start with SCHEME is shown inside the SDK's child activity.
				Intent intent =  new Intent(context, GameFeatAppChildActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
			else
			{
				AdInfo item = this.parseUrlAdInfo(url);
				openMarketForAd(context, item);
			}
		}

		return;
	}

	public void onResume()
	{
		active =  true;
		// Before start has run, the cached icons are bound right away. After it, the refresh timer
		// takes over.
		if (initialized.booleanValue() ==  false)
		{
			bindIconViews(getIconArray());
		}
		else
		{
			startTimer();
		}

		reportIconImpressions();
	}

	public void onPause()
	{
		stopTimer();
		active =  false;
	}

	/**
	 * Applies to every view registered through addIconView. Views added later keep their own
	 * visibility.
	 */
	public void hideIcons()
	{
		for (AdItemView iconView : (List<AdItemView>)itemViews)
		{
			iconView.setVisibility(View.GONE);
		}
		return;
	}

	public void showIcons()
	{

		for (AdItemView iconView : (List<AdItemView>)itemViews)
		{
			iconView.setVisibility(View.VISIBLE);
		}


		return;
	}

	/**
	 * Adds the current time in milliseconds to each URL, so repeated calls produce different URLs.
	 */
	public String buildOverlayUrl(int width, int height)
	{
		StringBuilder url = new StringBuilder(OVERLAY_URL);
		url.append("?uuid=").append(uuid).append("&site_id=").append(siteId);
		url.append("&w=").append(width).append("&h=").append(height).append("&time=").append(System.currentTimeMillis());
		return url.toString();
	}

	/**
	 * The base URL comes from the AdType chosen by setAdsType, which starts as AdType.DEFAULT.
	 */
	public String buildRequestUrl(String buttonId)
	{
		StringBuilder url = new StringBuilder(currentAdsType.getUrl());
		url.append("?uuid=").append(uuid).append("&site_id=").append(siteId).append("&site_ver=").append(siteVersion)
		.append("&btn_id=").append(buttonId).append("&sdk_ver=").append(SDK_VERSION);

		return url.toString();
	}

	public String buildAdDetailUrl(String siteId, String adsId)
	{
		StringBuilder url =  new StringBuilder(REQUEST_AD_DETAIL_URL);
		url.append("/?uuid=").append(uuid).append("&site_id=").append(siteId).append("&ad_id=").append(adsId);
		return url.toString();
	}

	public void setSampleRate(int n)
	{
		// Values below 1 are ignored, so the sampling modulo in shouldSample never divides by
		// zero. Integer.MAX_VALUE is ignored too.
		if (n > 0 && n < Integer.MAX_VALUE)
		{
			sampleRate =  n;
		}
		return;
	}

	/**
	 * Runs only when the network is up and the sample passes. ShowPopupCallback receives the
	 * popup's close.
	 */
	public void showStartPopup(Activity activity)
	{
		if (SdkUtils.isNetworkAvailable(activity) ==  true)
		{
			if (shouldSample() ==  true)
			{
				int screenOrientation = getOrientation(activity);
				showPopup(activity, new ShowPopupCallback(this), screenOrientation, null);
			}
		}
		return;
	}

	/**
	 * onClosed runs when offline or through showPopup's error paths. When the sample skips the
	 * popup, this returns without calling it.
	 */
	public void showPopupAd(Activity activity, PopupCallback callback)
	{
		if (SdkUtils.isNetworkAvailable(activity) ==  true)
		{
			if (shouldSample() ==  true)
			{
				int screenOrientation = getOrientation(activity);
				showPopup(activity, callback, screenOrientation, null);
			}
		}
		else
		{
			callback.onClosed();
		}
		return;
	}

	/**
	 * Reports the click and opens url. Exceptions from either step are swallowed, so a failed
	 * report or an intent with no handler fails silently.
	 */
	public void openMarketForAd(Context context, AdInfo adInfo, String url)
	{
		try
		{
			reportClick(adInfo);
			openUri(context, url);
		}
		catch(Exception e)
		{
		}
		return;

	}
	public void openMarketForAd(Context context, AdInfo adInfo)
	{
		try
		{
			reportClick(adInfo);
			openUri(context, new StringBuilder("market://details?id=").append(adInfo.getId().toString()).toString());
		}
		catch(Exception e)
		{
		}
		return;
	}
	public void startButtonActivity(Context context, String buttonId)
	{
		Intent intent =  new Intent(context, GameFeatAppActivity.class);
		intent.putExtra(KEY_BTN_ID, buttonId);
		context.startActivity(intent);
		return;
	}

	public void startAdsActivity(Context context, AdType type)
	{
		Intent intent =  new Intent(context, GameFeatAppActivity.class);
		intent.putExtra(KEY_ADS_TYPE, type);
		context.startActivity(intent);
		return;
	}

	/**
	 * updateSiteVersion runs first to set context for getPrefs. The three flags are saved before
	 * initialize because requestAllAds and reportUuid read them back from preferences.
	 */
	public void start(Context context, boolean useCustom, boolean useIcon, boolean usePopup)
	{
		updateSiteVersion(context);
		siteVersion = SdkUtils.getSiteVersion(context);
		SharedPreferences prefs =  getPrefs();
		prefs.edit().putBoolean(KEY_USE_CUSTOM, useCustom).commit();
		prefs.edit().putBoolean(KEY_USE_ICON, useIcon).commit();
		prefs.edit().putBoolean(KEY_USE_POPUP, usePopup).commit();

		initialize(context);
		return;
	}
	public void setDisplayText(Boolean flag)
	{
		displayText =  flag;
		return;
	}

	/**
	 * Prefixes the ad id with its type so reportConversion can pick the endpoint. For example,
	 * "ad_url_" and "42" are stored as "ad_url_42".
	 */
	public void saveCpiEntry(String gfPid, String adsId, String type)
	{
		saveCpi(gfPid, new StringBuilder(type).append(adsId).toString());
		return;
	}

	public void setUpdateTime(Calendar calendar)
	{
		updateTime =  calendar;
		return;
	}

	/**
	 * Custom ads use the standard click endpoint, and the ad's "url" entry goes through
	 * handleMarketUrl.
	 */
	public void openCustomAd(HashMap item)
	{
		setClickUrlType("custom");
		handleMarketUrl((String)item.get("url"));
		return;
	}

	/**
	 * Sends pid, UUID, site id, ad id, design id and button id to the endpoint last chosen by
	 * setClickUrlType.
	 */
	public void reportClick(AdInfo adInfo)
	{
		HttpRequest request =  new HttpRequest(new ClickReportCallback(this));
		StringBuilder url = new StringBuilder(clickUrl);

		url.append("?pid=").append(adInfo.getId()).append("&uuid=").append(uuid).append("&site_id=").append(siteId).append("&ad_id=");
		url.append(adInfo.getAdId()).append("&design_id=").append(adInfo.getDesignId()).append("&btn_id=").append(adInfo.getBtnId());
		request.request(url.toString());
	}

	public void setResponseCallback(ResponseCallback responseCallback)
	{
		registerCallback(responseCallback);
		return;
	}

	public void loadBanner(BannerListener bannerListener)
	{
		BannerLoader loader =  new BannerLoader(bannerListener);
		loader.load(BANNER_URL + "?uuid=" + uuid +"&site_id=" + siteId);
		return;
	}

	public void loadBannerUrl(BannerListener bannerListener, String url)
	{
		BannerLoader loader =  new BannerLoader(bannerListener);
		loader.load(url);
		return;
	}

	public void setAdsType(AdType type)
	{
		currentAdsType =  type;
		return;
	}

	public void requestWallButton(AdButtonView wallButton)
	{
		this.requestWallButtonTag(wallButton, "");
		return;
	}

	/**
	 * Sends param as the tag value. WallButtonCallback receives the response for this button.
	 */
	public void requestWallButtonTag(AdButtonView wallButton, String param)
	{
		StringBuilder url = new StringBuilder(REQUEST_WALLBTN_URL);

		url.append("?uuid=").append(uuid).append("&site_id=").append(siteId).append("&tag=").append(param);
		HttpRequest request =  new HttpRequest(new WallButtonCallback(this, wallButton));
		request.request(url.toString(), this.getUserAgent());
		return;
	}


	public void addIconView(AdItemView iconView)
	{
		// Views beyond the 20th are dropped without notice.
		if (itemViews.size() < 20)
			itemViews.add(iconView);
		return;
	}

	/**
	 * Stamping updateTime marks when the icon data was refreshed. getUpdateTime reads that stamp.
	 */
	public void setIconArray(JSONArray array)
	{
		setUpdateTime(Calendar.getInstance());
		iconArray =  array;
		return;
	}


	public String buildIconAdsUrl(int count)
	{
		StringBuilder url = new StringBuilder(ICON_ADS_URL);
		url.append("?uuid=").append(uuid).append("&site_id=").append(siteId).append("&count=").append(count).append("&time=").append(System.currentTimeMillis());
		return url.toString();
	}

	/**
	 * Builds the rows from the cached customs first, then starts a fresh "Customs" request. The
	 * returned list therefore reflects the previous response, and a malformed entry is skipped.
	 */
	public ArrayList getCustomAds()
	{
		ArrayList ads =  null;
		JSONArray customs =  null;
		loadSiteId();
		uuid =  loadUuid();
		customs =  new JSONArray();
		try
		{
			SharedPreferences prefs =  getPrefs();
			customs =  new JSONArray(prefs.getString(KEY_JSON_CUSTOMS, ""));
		}
		catch (JSONException e)
		{
		}
		ads =  new ArrayList();
		int i =  0;
		while (i < customs.length())
		{
			try
			{
				JSONObject ad =  customs.getJSONObject(i);
				String iconUrl =  ad.getString("app_icon_url");
				String title =  ad.getString("title");
				String desc =  ad.getString("description");
				String adsId =  ad.getString("ad_id");
				String url =  ad.getString("url");

				int reviewFlag =  ad.getInt("has_entry");
				// Any has_entry value other than 1 becomes "0".
				String strFlag =  (reviewFlag == 1) ? "1" : "0";

				String urlReview =  buildAdDetailUrl(siteId, adsId);
				HashMap row =  new HashMap();
				row.put("appIconUrl", iconUrl);
				row.put("appTitle", title);
				row.put("appDescription", desc);
				row.put("adId", adsId);

				row.put("url", url);
				row.put("urlReview", urlReview);
				row.put("hasReview", strFlag);
				ads.add(row);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			i++;
		}
		requestAllAds("Customs", new CustomsCallback(this));
		return ads;
	}

	/**
	 * Unlike showExitPopupAd, this does nothing when offline. ExitPopupCallback receives the
	 * activity.
	 */
	public void showExitPopup(Activity activity)
	{
		if (SdkUtils.isNetworkAvailable(activity) ==  true)
		{

			if (shouldSample() ==  true)
			{
				int screenOrientation = getOrientation(activity);
				showPopup(activity, new ExitPopupCallback(this, activity), screenOrientation, "EXIT");
				return;
			}
		}

	}

	public void showExitPopupAd(Activity activity, PopupCallback callback)
	{
		if (SdkUtils.isNetworkAvailable(activity) ==  true)
		{
			if (shouldSample() ==  true)
			{
				int screenOrientation = this.getOrientation(activity);
				showPopup(activity, callback, screenOrientation, "EXIT");
			}
		}
		else
		{
			callback.onClosed();
		}
		return;
	}

	public void updateSiteVersion(Context context)
	{
		this.siteVersion =  SdkUtils.getSiteVersion(context);
		setContext(context);
		return;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context.
	 */
	public void openUri(Context context, String uri)
	{
		Uri address =  Uri.parse(uri);
		Intent intent =  new Intent(Intent.ACTION_VIEW, address);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		context.startActivity(intent);
		return;
	}
	public void setActive(Boolean flag)
	{
		this.active =  flag;
		return;
	}

	/**
	 * Opens the review URL built by buildAdDetailUrl through handleMarketUrl, using the standard
	 * click endpoint.
	 */
	public void openReviewAd(HashMap data)
	{
		setClickUrlType("custom");
		handleMarketUrl((String)data.get("urlReview"));
		return;
	}

	public void setAdsCallback(ResponseCallback callback)
	{
		registerCallback(callback);
		return;
	}

	public void loadRectBanner(BannerListener listener)
	{
		BannerLoader loader =  new BannerLoader(listener);
		loader.load(RECT_BANNER_URL + "?uuid=" + uuid +"&site_id=" + siteId);
		return;
	}
	/**
	 * Resets every registered view and fills the i-th view from the i-th icon. With 5 views and 3
	 * icons, views 3 and 4 stay reset. An icon with a missing field leaves its view reset.
	 */
	public void bindIconViews(JSONArray iconArray)
	{
		int i =  0;
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, and the binding runnables run there.
		Handler handler = new Handler();

		for (AdItemView iconView : (List<AdItemView>)itemViews)
		{
			iconView.reset();
			iconView.setDisplayText(this.displayText);
			if (i < iconArray.length())
			{
				try
				{
					String appIconUrl =  iconArray.getJSONObject(i).getString("app_icon_url");
					String redirectUrl =  iconArray.getJSONObject(i).getString("redirect_url");
					String appName =  iconArray.getJSONObject(i).getString("app_name");
					String packgeLinkType =  iconArray.getJSONObject(i).getString("link_type");
					String package_name =  iconArray.getJSONObject(i).getString("package_name");
					String adsId =  iconArray.getJSONObject(i).getString("ad_id");
					handler.post(new IconBindRunnable(this, iconView, appIconUrl, redirectUrl, packgeLinkType, appName, package_name, adsId));
				}
				catch (Exception e)
				{
				}
			}
			i++;
		}

		// Refreshes impression data after binding. "Icons" is used once startTimer has run, and
		// "Popups" before that.
		requestAllAds(iconMode.booleanValue() ==  true ? "Icons" : "Popups", new ImpRefreshCallback(this));

		return;
	}

	public boolean isNotGameFeatScheme(String url)
	{
		// Only a URL that starts with SCHEME counts as a scheme link. A URL with SCHEME in the
		// middle is still treated as a non-scheme URL.
		return url.indexOf("gamefeat://") != 0;
	}

	public String getUserAgent()
	{
		SharedPreferences prefs =  getPrefs();
		// Falls back to a fresh buildUserAgent string, without SIM details, when initialize has
		// not saved one.
		return prefs.getString( "useragent", buildUserAgent());
	}

	/**
	 * Returns the first "url" query parameter, decoded as UTF-8, so "?url=a%2Fb" yields "a/b". An
	 * unparsable URI or a missing parameter gives "".
	 */
	public String extractUrlParam(String url)
	{
		String retUrl =  "";
		try
		{
			URI uri =  new URI(url);
			List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
			Iterator urlIter = params.iterator();
			NameValuePair pair;
			while (urlIter.hasNext() ==  true)
			{
				pair =  (NameValuePair) urlIter.next();
				if (pair.getName().compareTo("url") ==  0)
				{
					retUrl =  pair.getValue();
					break;
				}
			}
		}
		catch (Exception e) { }
		return retUrl;
	}

	public void setRefreshSeconds(int seconds)
	{
		// Values below 10 are raised to 10. For example, 5 becomes 10, while 45 stays 45.
		if (seconds >= 10)
			refreshSeconds =  seconds;
		else
			refreshSeconds =  10;
		return;
	}

	public void startMainActivity(Context context)
	{
		Intent intent =  new Intent(context, GameFeatAppActivity.class);
		context.startActivity(intent);
		return;
	}

	public void launchPackage(Context context, String packageName)
	{
		PackageManager manager =  context.getPackageManager();
		Intent intent =  manager.getLaunchIntentForPackage(packageName);
		context.startActivity(intent);
		return;
	}

	/**
	 * UuidCallback receives the server's answer and passes it on to callback.
	 */
	public void requestUuid(ResponseCallback callback)
	{
		HttpRequest request =  new HttpRequest(new UuidCallback(this, callback));
		request.request(REQUEST_UUID_URL);
		return;
	}
	/**
	 * Parses a SCHEME deep link and saves its pending conversion with the unprefixed ad id. A URL
	 * without the prefix returns an AdInfo with every field empty and saves nothing.
	 */
	public AdInfo parseDeepLink(String url)
	{
		String adsId =  "";
		String gfPid =  "";
		String desingId =  "";
		String btnId =  "";

		if (url.indexOf(SCHEME) ==  0)
		{
			try
			{
				URI uri =  new URI(url);
				List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
				Iterator urlIter = params.iterator();
				NameValuePair pair;
				while (urlIter.hasNext() ==  true)
				{
					pair =  (NameValuePair) urlIter.next();
					if (pair.getName().compareTo( "ad_id") ==  0)
						adsId =  pair.getValue();
					else if (pair.getName().compareTo("id") ==  0)
						gfPid =  pair.getValue();
					else if (pair.getName().compareTo("design_id") ==  0)
						desingId =  pair.getValue();
					else if (pair.getName().compareTo("btn_id") ==  0)
						btnId =  pair.getValue();
				}
				saveCpi(gfPid, adsId);
			}
			catch (Exception e) { }
		}
		return new AdInfo(gfPid, adsId, desingId, btnId);
	}
	public void setSelectedIndex(int index)
	{
		selectedIndex =  index;
		return;
	}

	public boolean hasUuid()
	{
		boolean retVal =  true;
		// Loads the stored UUID when the field is empty, so a UUID saved by saveUuid becomes
		// visible here.
		if (this.uuid == null || this.uuid.length() ==  0)
		{
			this.uuid =  loadUuid();
			if (this.uuid == null || this.uuid.length() ==  0)
			{
				retVal =  false;
			}
		}
		return retVal;
	}

	public String buildSdkUrl()
	{
		StringBuilder url = new StringBuilder(currentAdsType.getUrl());
		url.append("?uuid=").append(uuid).append("&site_id=").append(siteId).append("&site_ver=");
		url.append(siteVersion).append("&sdk_ver=").append(SDK_VERSION);
		return url.toString();
	}

	/**
	 * Like parseDeepLink, but it accepts any URI. The conversion is saved with the unprefixed ad
	 * id, so it goes to REPORT_CV_URL.
	 */
	public AdInfo parseAdInfo(String url)
	{
		String gf_pid =  "";
		String desingId =  "";
		String btnId =  "";
		String adsId =  "";
		try
		{
			URI uri =  new URI(url);
			List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
			Iterator urlIter = params.iterator();
			NameValuePair pair;
			while (urlIter.hasNext() ==  true)
			{
				pair =  (NameValuePair) urlIter.next();
				if (pair.getName().compareTo("ad_id") ==  0)
				{
					adsId =  pair.getValue();
				}
				else if (pair.getName().compareTo("id") ==  0)
				{
					gf_pid =  pair.getValue();
				}
				else if (pair.getName().compareTo("design_id") ==  0)
				{
					desingId =  pair.getValue();
				}
				else if (pair.getName().compareTo("btn_id") ==  0)
				{
					btnId =  pair.getValue();
				}
			}
			saveCpi(gf_pid, adsId);
		}
		catch (Exception e) { }
		return new AdInfo(gf_pid, adsId, desingId, btnId);
	}

	/**
	 * Same query parsing as parseAdInfo, but the conversion is saved through saveCpiEntry with the
	 * ad_url_ prefix.
	 */
	public AdInfo parseUrlAdInfo(String url)
	{
		String gf_pid =  "";
		String desingId =  "";
		String btnId =  "";
		String adsId =  "";
		try
		{
			URI uri =  new URI(url);
			List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
			Iterator urlIter = params.iterator();
			NameValuePair pair;
			while (urlIter.hasNext() ==  true)
			{
				pair =  (NameValuePair) urlIter.next();
				if (pair.getName().compareTo("ad_id") ==  0)
				{
					adsId =  pair.getValue();
				}
				else if (pair.getName().compareTo("id") ==  0)
				{
					gf_pid =  pair.getValue();
				}
				else if (pair.getName().compareTo("design_id") ==  0)
				{
					desingId =  pair.getValue();
				}
				else if (pair.getName().compareTo("btn_id") ==  0)
				{
					btnId =  pair.getValue();
				}
			}
			// The entry is saved even when the URL has no id parameter, under the key "".
			saveCpiEntry(gf_pid, adsId, AD_URL_PREFIX);
		}
		catch (Exception e) { }
		return new AdInfo(gf_pid, adsId, desingId, btnId);
	}


	/**
	 * Re-sends every stored conversion with a recorded time. Entries still at cv_time 0, as
	 * saveCpi writes them, are skipped, and the map is not rewritten here.
	 */
	public void reportPendingConversions()
	{
		Iterator<String> pids;
		JSONObject cpi = loadCpi();
		if (cpi == null)
		{
			cpi =  new JSONObject();
		}
		pids =  cpi.keys();
		while (pids.hasNext() ==  true)
		{
			String gf_pid =  pids.next();
			try
			{
				JSONObject item =  cpi.getJSONObject(gf_pid);
				long time =  item.getLong(KEY_CV_TIME);
				if (time > 0)
				{
					String adsId =  item.getString("ad_id");
					reportConversion(gf_pid, adsId, time);
				}
			}
			catch (Exception e)
			{
			}
		}
		return;
	}

	public void dismissPopup()
	{
		if (popupDialog != null)
		{
			popupDialog.dismiss();
		}
		return;
	}

	/**
	 * Sends the entry for gf_pid while it is unexpired. A cv_time of 0 makes reportConversion send
	 * the current time. An expired entry is removed, and the map is rewritten either way.
	 */
	public void reportPendingConversion(String gf_pid)
	{
		Iterator<String> pids;
		JSONObject cpi = loadCpi();
		if (cpi == null)
		{
			cpi =  new JSONObject();
		}
		pids =  cpi.keys();
		while (pids.hasNext() ==  true)
		{
			String pid =  pids.next();
			if (pid.equals(gf_pid) ==  true)
			{
				try
				{
					JSONObject item =  cpi.getJSONObject(pid);
					if (System.currentTimeMillis() < item.getLong(KEY_EXPIRE))
					{
						String adsId =  item.getString("ad_id");
						long cv_time =  item.getLong(KEY_CV_TIME);
						reportConversion(pid, adsId, cv_time);
					}
					else
					{
						// Removing through the key iterator drops the expired entry from cpi, so
						// the rewrite below stores the map without it.
						pids.remove();
					}
				}
				catch (Exception e)
				{
				}
			}
		}

		SharedPreferences.Editor e =  getPrefs().edit();
		e.putString("cpi", cpi.toString());
		e.commit();

		return;
	}

	public String buildPopupIconAdsUrl()
	{
		StringBuilder url = new StringBuilder(POPUP_ICON_ADS_URL);
		url.append("?uuid=").append(uuid).append("&site_id=").append(siteId).append("&time=").append(System.currentTimeMillis());
		return url.toString();
	}

	/**
	 * "url" selects the URL click endpoint and any other value the standard one. A null type
	 * throws.
	 */
	public void setClickUrlType(String type)
	{
		if (type.equals("url"))
		{
			clickUrl =  REPORT_URL_CLICK_URL;
		}
		else
		{
			clickUrl =  REPORT_CLICK_URL;
		}
		return;
	}
	/**
	 * Reads the site id from the app manifest meta-data. When the key is missing, siteId keeps its
	 * previous value.
	 */
	public void loadSiteId()
	{
		try
		{
			siteId =  context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(META_SITE_ID).toString();
		}
		catch (Exception e)
		{
		}
	}

	public void setSiteId(String siteID)
	{
		siteId =  siteID;
	}

	public String getSiteId()
	{
		return siteId;
	}

	public void markState(String state)
	{

	}

	public AdType getAdsType()
	{
		return this.currentAdsType;
	}

	/**
	 * Handles a tapped ad URL. Store links open directly, "gfbrowser" links open their url
	 * parameter, other non-scheme URLs open in the child activity, and scheme links open the store
	 * page of the pid they carry. Each path except the child activity reports a click.
	 */
	public void handleMarketUrl(String url)
	{
		if (url.indexOf("market") >= 0)
		{
			AdInfo item = parseAdInfo(url);
			openMarketForAd(context, item, url);
		}
		else
		{
			if (url.indexOf("gfbrowser") >= 0)
			{
				String location = extractUrlParam(url);
				if (location.length() > 0)
				{
					AdInfo item = parseAdInfo(url);
					openMarketForAd(context, item, location);
				}
			}
			else if (isNotGameFeatScheme(url))
			{
				Intent intent =  new Intent(context, GameFeatAppChildActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
			else
			{
				AdInfo item = parseDeepLink(url);
				openMarketForAd(context, item);
			}
		}
		return;
	}

	/**
	 * Does nothing while results are loaded. Otherwise it behaves like reinitialize.
	 */
	public void ensureInitialized()
	{
		if (this.isLoaded() ==  false)
		{
			if (resultList != null)
			{
				resultList.clear();
				resultList =  null;
			}

			if (hasUuid()  == true)
			{
				requestAds();
				// markState has an empty body here, so this call has no effect.
				markState("UUID_INITIALIZED");
				reportPendingConversions();
			}
			else
			{
				refreshUuid();
			}
		}
		return;
	}

	/**
	 * Returns true only when a market: URI's package has a cached custom URL, which is then routed
	 * through handleUrl with URL click reporting.
	 */
	public boolean handleMarketUri(String url)
	{
		boolean res =  false;
		if (url.startsWith("market:") ==  true)
		{
			Pattern pt = Pattern.compile("id=([^&=]+)");
			Matcher match = pt.matcher(url);
			if (match.find() ==  true)
			{
				String storedUrl = findCustomUrl(match.group(1));
				if (storedUrl !=  "")
				{

					setClickUrlType("url");
					handleUrl(storedUrl);
					res =  true;
				}
				else
				{
					// With no custom URL, the market URI is opened directly and false is returned.
					Uri uri = Uri.parse(url);
					Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
					res =  false;
				}
			}
		}

		return res;
	}

	/**
	 * Drops cached results, then either fetches ads and re-sends pending conversions, or first
	 * asks for a UUID when none is stored.
	 */
	public void reinitialize()
	{
		if (resultList != null)
		{
			resultList.clear();
			resultList =  null;
		}
		if (hasUuid() ==  true)
		{
			requestAds();
			markState("UUID_INITIALIZED");
			reportPendingConversions();
		}
		else
		{
			refreshUuid();
		}
		return;
	}

	/**
	 * Returns null until a request has set loaded to true.
	 */
	public List getResultList()
	{
		List results =  null;
		if (this.isLoaded() ==  true)
		{
			results =  resultList;
		}

		return results;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public boolean isRequesting()
	{
		boolean retVal =  false;
		if (currentRequest != null)
		{
			retVal =  true;
		}
		return retVal;
	}

	public Calendar getLastUpdated()
	{
		return lastUpdated;
	}

	public Calendar getUpdateTime()
	{
		return updateTime;
	}

	public JSONArray getIconArray()
	{
		JSONArray icons =  new JSONArray();
		try
		{
			SharedPreferences prefs =  getPrefs();
			icons =  new JSONArray(prefs.getString("json_icons", ""));
		}
		catch (JSONException e)
		{
		}
		return icons;
	}
	public String getButtonUrl()
	{
		SharedPreferences prefs = getPrefs();
		return prefs.getString("json_gf_button_url", "");
	}

	public String getButtonId()
	{
		SharedPreferences prefs = getPrefs();
		return prefs.getString("json_gf_button_id", "");
	}

	/**
	 * Returns the "Icon" array from the cached popup data, or an empty array when none is cached.
	 */
	public JSONArray getIconArrayUrl()
	{
		JSONObject popups =  new JSONObject();
		JSONArray icons =  new JSONArray();
		try
		{
			SharedPreferences prefs =  getPrefs();
			popups =  new JSONObject(prefs.getString("json_popups", ""));
			icons =  new JSONArray(popups.getString("Icon"));
		}
		catch (JSONException e)
		{
		}

		return icons;
	}

	/**
	 * Replaces the list rather than clearing it, so nothing from earlier registrations is kept.
	 */
	public void clearIconViews()
	{
		itemViews =  new ArrayList();
		return;
	}

	public int getTextColor()
	{
		return Color.WHITE;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}




	/**
	 * Stops any running timer first so only one is ever pending. The task runs once, after
	 * refreshSeconds * 1000 ms, for example 30000 ms at the default.
	 */
	protected void startTimer()
	{
		if (handler ==  null)
		{
			handler =  new Handler();
		}
		stopTimer();
		iconMode =  true;
		// A non-daemon Timer thread, which stopTimer cancels together with its task.
		timer =  new Timer(false);
		timerTask =  new RefreshTask(this);
		timer.schedule(timerTask, refreshSeconds * 1000);
		return;
	}

	protected void stopTimer()
	{
		// The check for timerTask covers the first call, before any timer exists.
		if (timerTask != null)
		{
			timerTask.cancel();
			timer.cancel();
			timerTask =  null;
		}
		return;
	}
}
