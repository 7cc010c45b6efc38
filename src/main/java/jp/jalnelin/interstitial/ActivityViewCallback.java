/*
 * Callback for an ad shown inside the activity's own content rather than in a dialog.
 * InterstitialSpot.show creates it for VIEW ads, stores it as currentCallback and hands it to the
 * ad's showAd. onShow adds the ad layout over the whole content area and reports onShow. onLoaded
 * ends the display and reports onClose.
 */
package jp.jalnelin.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class ActivityViewCallback extends AdListener {

    private final AdData ad;
    private final Activity activity;
    /**
     * Requested orientation read before show locked the screen, put back by onLoaded.
     */
    private final int orientation;
    private final RelativeLayout layout;
    final InterstitialSpot owner;

    ActivityViewCallback(InterstitialSpot spot, Activity hostActivity, RelativeLayout hostLayout, AdData adData, int requestedOrientation) {
        owner = spot;
        activity = hostActivity;
        layout = hostLayout;
        ad = adData;
        orientation = requestedOrientation;
    }

    @Override
    public final void onLoaded() {
        ad.setState(AdState.DISPLAYED);
        activity.setRequestedOrientation(orientation);
        // When the view with this id is missing, UNKNOWN is reported, but the callback is still
        // cleared and onClose still follows.
        View view = activity.findViewById(985478646);
        if (view != null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(view);
        } else {
            AdLog.logDebug("Ad View close failed.", "");
            owner.defaultListener.onError(AdErrorCode.UNKNOWN);
        }
        // show reads currentCallback, so the finished callback must not stay on the spot.
        owner.currentCallback = null;
        owner.defaultListener.onClose();
    }

    @Override
    public final void onShow() {
        AdLog.logException(null);
        activity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ad.onShowComplete();
        owner.defaultListener.onShow();
    }
}
