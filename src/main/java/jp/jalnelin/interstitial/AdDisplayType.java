package jp.jalnelin.interstitial;

/**
 * How an ad is shown: in a dialog, or as a view added to the activity.
 */
enum AdDisplayType {
    DIALOG,
    VIEW
}
