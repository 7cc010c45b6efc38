package jp.jalnelin.interstitial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts the ad server and the ad page are told.
 */
final class AdDeviceInfo {
    private static final AdDeviceInfo instance = new AdDeviceInfo();

    static AdDeviceInfo getInstance() {
        return instance;
    }

    /**
     * {"status": "", "result": {os, osver, sdk, model, lang, appid}}; callers add to result.
     */
    static JSONObject createBaseJson() {
        JSONObject json = new JSONObject();
        JSONObject result = new JSONObject();
        try {
            result.put("os", "android");
            result.put("osver", Build.VERSION.RELEASE);
            result.put("sdk", Build.VERSION.SDK_INT);
            result.put("model", Build.MODEL);
            result.put("lang", Locale.getDefault().getLanguage());
            result.put("appid", SdkConfig.getAppId());
            json.put("status", "");
            json.put("result", result);
        } catch (JSONException e) {
            AdLog.logException(e);
        }
        return json;
    }

    /**
     * "l" in landscape, else "p".
     */
    static String getOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "l" : "p";
    }

    /**
     * The orientation to lock while an ad shows: the one AdSettings names, or the current one.
     */
    static int getScreenOrientation(Activity activity) {
        switch (AdSettings.orientation) {
        case PORTRAIT:
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        case LANDSCAPE:
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        default:
            return getOrientation(activity).equals("l") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * The argument of the page's ShowAdBefore: appid, orientation and screen size in pixels.
     */
    String buildShowParam(Activity activity, String appId) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return "appid=" + appId + "&o=" + getOrientation(activity) + "&w=" + metrics.widthPixels + "&h="
                + metrics.heightPixels;
    }
}
