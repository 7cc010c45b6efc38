package jp.jalnelin.interstitial;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Date;

/**
 * One ad of a spot. Its listener is the spot's while it loads and the display callback's while it
 * shows.
 */
abstract class AdData {
    AdListener listener;
    String adId = "";
    Date createdDate;
    private AdState state = AdState.NONE;
    private AdDisplayType displayType = AdDisplayType.DIALOG;

    AdData(AdListener listener) {
        this.listener = listener;
    }

    final synchronized AdState getState() {
        return state;
    }

    final synchronized void setState(AdState state) {
        this.state = state;
    }

    final String getAdId() {
        return adId;
    }

    final AdDisplayType getDisplayType() {
        return displayType;
    }

    final void setDisplayType(AdDisplayType type) {
        displayType = type;
    }

    /**
     * When the last load started.
     */
    final Date getRequestTime() {
        return getCreatedDate();
    }

    /**
     * Starts a new load, reported to the spot's listener again.
     */
    final void load(AdController controller, Context context) throws AdException {
        listener = controller.defaultListener;
        loadAd(controller, context);
    }

    abstract RelativeLayout getAdView(Activity activity);

    abstract void onShowComplete();

    abstract void loadAd(AdController controller, Context context);

    abstract void showAd(AdListener listener) throws AdException;

    abstract Date getExpireDate();

    abstract Date getCreatedDate();
}
