/*
 * Manages one ad spot with a pool of WebAdView ads. init fills the pool and must run before load
 * or show. load refreshes stale ads unless the state is STOP or ERROR. show gates non-forced calls
 * by interval and skip count, then displays the unexpired ad that expires first, either in the
 * activity's content or in a full-screen dialog. The dialog and currentCallback fields are shared
 * with the display callbacks, which clear them when the ad closes.
 */
package jp.jalnelin.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class InterstitialSpot extends AdController {
    /**
     * フェッチする広告数
     */
    private final int maxAdCount;

    /**
     * Number of non-forced show calls to skip, used only while intervalSeconds is 0. With 2, calls
     * one and two are skipped (2 >= 1, 2 >= 2) and call three shows (2 >= 3 is false).
     */
    private int showCountLimit;

    /**
     * Non-forced show calls since the last attempt that found an ad. It counts skipped calls and
     * resets only when an ad was found on a non-forced call.
     */
    private int callCount;

    /**
     * Minimum seconds between shows. When it is nonzero, the skip count is not applied.
     */
    private int intervalSeconds;

    /**
     * Set whenever show finds an ad, even if displaying it then throws. It stays null until then,
     * so no interval check applies before that.
     */
    private Date lastShowTime;

    /**
     * Set while a dialog ad is open. It is cleared by DialogDisplayCallback.onLoaded or by a
     * failed display.
     */
    Dialog dialog;
    /**
     * Callback of the ad now being displayed. close calls its onLoaded to end a showing dialog.
     */
    AdListener currentCallback;

    /**
     * InterstitialSpotオブジェクトを生成する。
     */
    InterstitialSpot() {
        maxAdCount = 3;
        showCountLimit = 0;
        callCount = 0;
        intervalSeconds = 0;
        dialog = null;
        currentCallback = null;
    }

    /**
     * 表示可能な広告を検索する。
     * 
     * @return 広告データ。
     */
    private AdData findDisplayableAd() {
        // Also marks each displayable ad whose expiry has passed as EXPIRED. For two ads expiring
        // in 5 and 2 minutes, the 2-minute one is returned. On equal expiry the earlier ad in the
        // list wins, because after is strict.
        AdData oldest = null;

        for (AdData ad : ads) {
            if (ad.getState() == AdState.DISPLAYABLE) {
                Date receive = ad.getExpireDate();
                // Only strictly later than expiry counts, so an ad at exactly its expire time is
                // still displayable.
                if (new Date().compareTo(receive) > 0) {
                    ad.setState(AdState.EXPIRED);
                } else {
                    if (oldest == null) {
                        oldest = ad;
                    } else {
                        if (oldest.getExpireDate().after(receive)) {
                            oldest = ad;
                        }
                    }
                }
            }
        }
        return oldest;
    }

    @Override
    final void notifyShowComplete() {
        // Returns the state to START, so load works again after stop.
        setState(ControlState.START);
    }

    @Override
    final void setSkipCount(int count) {
        showCountLimit = count;
    }

    @Override
    final void show(Activity activity, AdListener l, Boolean force) {
        // The alternate listener is replaced even when this call then returns early.
        this.altListener = l;
        // すでに表示中
        if (dialog != null) {
            AdLog.logDebug("Show ad.", "Already show ad.");
            return;
        }
        // 表示間隔とスキップ回数による制御
        if (!force) {
            // Counted before either check, so skipped calls also count toward the limit.
            callCount++;
            if (lastShowTime != null) {
                Calendar lastCal = Calendar.getInstance();
                lastCal.setTime(lastShowTime);
                // With 30 seconds, a call 10 seconds after the last show is skipped. The skip is
                // reported through onLoaded, not onError.
                lastCal.add(Calendar.SECOND, intervalSeconds);
                Date now = new Date();
                if (now.compareTo(lastCal.getTime()) < 0) {
                    defaultListener.onLoaded();
                    AdLog.logDebug("ShowAd IntervalTime skip.", "");
                    return;
                }
            }
            if (intervalSeconds == 0) {
                if (showCountLimit >= callCount) {
                    defaultListener.onLoaded();
                    AdLog.logDebug("ShowAd skip count skip.", "");
                    return;
                }
            }
        }
        AdData ad = findDisplayableAd();
        if (ad != null) {
            RelativeLayout layout;
            // Restored in the catch if displaying fails.
            int savedOrientation = activity.getRequestedOrientation();
            try {
                switch (ad.getDisplayType()) {
                case VIEW:
                    AdLog.logException(null);
                    // If a view with this id is already in the activity, nothing is added.
                    if (activity.findViewById(985478646) == null) {
                        layout = ad.getAdView(activity);
                        int default_orientation = activity.getRequestedOrientation();
                        // Locks the screen to its current orientation while the ad is up. The
                        // earlier value goes to the callback to be restored on close.
                        activity.setRequestedOrientation(AdDeviceInfo.getScreenOrientation(activity));
                        currentCallback = new ActivityViewCallback(this, activity, layout, ad, default_orientation);
                        ad.showAd(currentCallback);
                    }
                    break;

                case DIALOG:
                    AdLog.logException(null);
                    dialog = new Dialog(activity);
                    dialog.setOwnerActivity(activity);
                    dialog.setOnKeyListener(new BackKeyListener(this));
                    // The dialog window fills the screen; the background below is fully transparent.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // Android requires a window feature to be requested before setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    int defaultOrientation = dialog.getOwnerActivity().getRequestedOrientation();
                    activity.setRequestedOrientation(AdDeviceInfo.getScreenOrientation(activity));
                    currentCallback = new DialogDisplayCallback(this, ad, defaultOrientation);

                    dialog.setContentView(ad.getAdView(activity), new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    ad.showAd(currentCallback);
                    break;

                // Any other display type is reported as onLoaded without showing anything.
                default:
                    defaultListener.onLoaded();
                    break;
                }
            } catch (AdException e) {
                // A display that failed to start leaves no dialog open, its ad free to be shown again
                // and the orientation as it was.
                if (dialog != null) {
                    ((ViewGroup) dialog.findViewById(android.R.id.content)).removeAllViews();
                    dialog = null;
                }
                activity.setRequestedOrientation(savedOrientation);
                currentCallback = null;
                defaultListener.onError(e.getError());
            }
            // Updated once an ad is found, whatever happened above. Forced calls leave callCount
            // unchanged.
            lastShowTime = new Date();
            if (!force) {
                callCount = 0;
            }
        } else {
            // No ad is ready, and callCount is not reset, so the skip count stays satisfied for
            // the next call.
            defaultListener.onError(AdErrorCode.AD_NOT_READY);
        }
    }

    /**
     * Reloads each ad that is idle, displayed or expired, or has been loading or in error for over
     * 60 seconds. Unexpired displayable ads are left as they are.
     */
    @Override
    final void load(Context context) {
        // STOP comes from stop() and lasts until notifyShowComplete sets START.
        if (getState() == ControlState.STOP || getState() == ControlState.ERROR) {
            return;
        }

        // One Calendar is reused for every ad, and setTime resets it each time.
        Calendar calender = Calendar.getInstance();
        for (AdData adData : ads) {
            AdLog.logException(null);

            boolean retry = false;
            switch (adData.getState()) {
            case NONE:
            case DISPLAYED:
            case EXPIRED:
                retry = true;
                break;

            case LODING:
                // ロード中状態のままで時間が経過している場合
                calender.setTime(adData.getRequestTime());
                // Example: requested at t, now t+61 seconds, so the ad is reloaded. At t+30 it is
                // left alone.
                calender.add(Calendar.SECOND, 60);
                if (new Date().compareTo(calender.getTime()) > 0) {
                    retry = true;
                } else {
                    break;
                }
                break;

            case DISPLAYABLE:
                Date receive = adData.getExpireDate();
                if (new Date().compareTo(receive) > 0) {
                    retry = true;
                }
                break;

            case ERROR:
            case SCRIPT_ERROR:
                // エラー状態のままで時間が経過している場合
                calender.setTime(adData.getRequestTime());
                calender.add(Calendar.SECOND, 60);
                if (new Date().compareTo(calender.getTime()) > 0) {
                    retry = true;
                } else {
                    AdLog.logException(null);
                }
                break;
            }

            if (retry) {
                try {
                    // A failed load is reported for that ad only, and the loop goes on with the
                    // rest.
                    adData.load(this, context);
                } catch (AdException e) {
                    defaultListener.onError(e.getError());
                }
            }
        }
        AdLog.logException(null);
    }

    @Override
    final void init(Context context, String pid, String mediaId, String spotId) {
        // 設定を保持
        this.pid = pid;
        this.mediaId = mediaId;
        this.spotId = spotId;
        // 初期化時に広告データオブジェクトを生成する。
        for (int count = 0; maxAdCount > count; count++) {
            try {
                WebAdView wv = new WebAdView(this, context, defaultListener);
                ads.add(wv);
            } catch (AdException e) {
                defaultListener.onError(e.getError());
            }
        }
    }

    @Override
    final void stop() {
        setState(ControlState.STOP);
    }

    @Override
    final void setIntervalTime(int seconds) {
        intervalSeconds = seconds;
    }

    @Override
    final void close() {
        // Acts only on a dialog that is showing and has a callback. Ads shown as views are not
        // closed here.
        if (dialog != null) {
            if (dialog.isShowing()) {
                if (currentCallback != null) {
                    currentCallback.onLoaded();
                }
            }
        }
    }

    @Override
    final boolean isDisplayable() {
        // Goes through findDisplayableAd, so this check also marks expired ads as EXPIRED.
        if (findDisplayableAd() != null) {
            return true;
        }
        return false;
    }

    @Override
    final String buildSpotData() throws AdException {

        // Make spot data.
        String jsonRet = null;

        // The base JSON must hold a "result" object. If it doesn't, the JSONException becomes an
        // AdException with RESPONSE.
        JSONObject jsonResult = AdDeviceInfo.createBaseJson();
        try {
            JSONObject result = jsonResult.getJSONObject("result");
            result.put("pid", pid);
            result.put("mid", mediaId);
            result.put("sid", spotId);
            result.put("test", SdkConfig.isTestMode());
            jsonResult.put("status", "succeed");
            jsonRet = jsonResult.toString();
        } catch (JSONException e) {
            AdLog.logDebug("Spot data to ad view data create.", "parse");
            throw new AdException(AdErrorCode.RESPONSE);
        }
        return jsonRet;
    }
}
