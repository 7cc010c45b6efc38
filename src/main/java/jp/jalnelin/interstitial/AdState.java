package jp.jalnelin.interstitial;

/**
 * Where one ad is in its load-show cycle.
 */
enum AdState {
    NONE,
    LODING,
    DISPLAYABLE,
    DISPLAING,
    DISPLAYED,
    EXPIRED,
    ERROR,
    SCRIPT_ERROR
}
