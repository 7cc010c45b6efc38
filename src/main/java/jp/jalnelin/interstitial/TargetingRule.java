package jp.jalnelin.interstitial;

import android.os.Build;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A CPC ad's targeting, {"minSdk": n, "maxSdk": n, "lang": ["ja", ...]}, each part optional,
 * matched against this device's SDK level and the language of the given locale (the default one
 * when null).
 */
final class TargetingRule {
    private final int minSdk;
    private final int maxSdk;
    private final JSONArray languages;
    private final Locale locale;

    private TargetingRule(int minSdk, int maxSdk, JSONArray languages, Locale locale) {
        this.minSdk = minSdk;
        this.maxSdk = maxSdk;
        this.languages = languages;
        this.locale = locale;
    }

    static TargetingRule parse(JSONObject json, Locale locale) throws AdException {
        try {
            return new TargetingRule(json.optInt("minSdk", 0), json.optInt("maxSdk", Integer.MAX_VALUE),
                    json.has("lang") ? json.getJSONArray("lang") : null,
                    locale == null ? Locale.getDefault() : locale);
        } catch (JSONException e) {
            throw new AdException(AdErrorCode.RESPONSE);
        }
    }

    boolean matches() {
        if (Build.VERSION.SDK_INT < minSdk || Build.VERSION.SDK_INT > maxSdk) {
            return false;
        }
        if (languages == null) {
            return true;
        }
        for (int i = 0; i < languages.length(); i++) {
            if (locale.getLanguage().equals(languages.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
