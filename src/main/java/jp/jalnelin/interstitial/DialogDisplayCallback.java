/*
 * Callback that InterstitialSpot.show creates for DIALOG ads and stores as currentCallback. It
 * uses the spot's dialog field, which must still be set when either method runs.
 * InterstitialSpot.close calls onLoaded while the dialog is showing.
 */
package jp.jalnelin.interstitial;

import android.view.View;
import android.view.ViewGroup;

/**
 * onShow shows the dialog and reports onShow. onLoaded restores the saved orientation, dismisses
 * the dialog, clears the spot's dialog state and reports onClose.
 */
final class DialogDisplayCallback extends AdListener {
    private final AdData ad;
    private final int orientation;
    final InterstitialSpot owner;

    DialogDisplayCallback(InterstitialSpot spot, AdData adData, int requestedOrientation) {
        owner = spot;
        ad = adData;
        orientation = requestedOrientation;
    }

    @Override
    public final void onLoaded() {
        ad.setState(AdState.DISPLAYED);
        // Restores the orientation saved before show locked it, through the activity set as the
        // dialog's owner.
        owner.dialog.getOwnerActivity().setRequestedOrientation(orientation);
        owner.dialog.dismiss();
        // A missing view here is only logged, unlike the activity-view callback, which also
        // reports an error.
        View view = owner.dialog.findViewById(985478646);
        if (view != null) {
            ((ViewGroup) owner.dialog.findViewById(android.R.id.content)).removeView(view);
            AdLog.logException(null);
        } else {
            AdLog.logDebug("Ad Dialog close failed.", "");
        }
        // Clearing dialog lets show display again, because show returns early while a dialog
        // exists.
        owner.dialog = null;
        owner.currentCallback = null;
        owner.defaultListener.onClose();
    }

    @Override
    public final void onShow() {
        AdLog.logException(null);
        // The dialog is only made visible here. show has already set its content view.
        owner.dialog.show();
        ad.onShowComplete();
        owner.defaultListener.onShow();
    }
}
