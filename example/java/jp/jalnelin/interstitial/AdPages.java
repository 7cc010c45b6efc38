package jp.jalnelin.interstitial;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the ad pages' part for the example run: Robolectric's WebView runs no page, so the
 * navigations the stand-in's pages make (README: the interstitial ad page) are made here.
 */
public final class AdPages {
    private static final Set<WebAdView> ready = new HashSet<WebAdView>();

    /** How many of the spot's ads have their page in their WebView. */
    public static int pages(InterstitialAd ad) {
        int count = 0;
        for (AdData each : ad.spot.ads) {
            count += hasPage((WebAdView) each) ? 1 : 0;
        }
        return count;
    }

    private static boolean hasPage(WebAdView view) {
        ShadowWebView page = shadowOf(view.webView);
        return page.getLastLoadedUrl() != null || page.getLastLoadDataWithBaseURL() != null;
    }

    /** Each page that has come in says so once, as its onload does. */
    public static void finishLoading(InterstitialAd ad) {
        for (AdData each : ad.spot.ads) {
            WebAdView view = (WebAdView) each;
            if (hasPage(view) && ready.add(view)) {
                navigate(view, "adkit://loaded");
            }
        }
    }

    /** The showing ad's close link, tapped; false when no ad shows. */
    public static boolean close(InterstitialAd ad) {
        for (AdData each : ad.spot.ads) {
            if (ad.spot.currentCallback != null && each.listener == ad.spot.currentCallback) {
                navigate((WebAdView) each, "adkit://close");
                return true;
            }
        }
        return false;
    }

    /** The state of each of the spot's ads. */
    public static String states(InterstitialAd ad) {
        StringBuilder states = new StringBuilder();
        for (AdData each : ad.spot.ads) {
            states.append(states.length() == 0 ? "" : ", ").append(each.getState());
        }
        return states.toString();
    }

    private static void navigate(WebAdView view, String url) {
        shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, url);
    }
}
