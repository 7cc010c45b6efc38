package jp.jalnelin.interstitial;

/**
 * What the app told the SDK; the switches of AdSettings force test mode and debug log on.
 */
final class SdkConfig {
    private static boolean testMode = false;
    private static boolean debugLog = false;
    private static String appId = "";

    static boolean isTestMode() {
        return AdSettings.forceTestMode || testMode;
    }

    static boolean isDebugLog() {
        return AdSettings.forceDebugLog || debugLog;
    }

    static String getAppId() {
        return appId;
    }

    static void setTestMode(boolean value) {
        testMode = value;
    }

    static void setDebugLog(boolean value) {
        debugLog = value;
    }

    static void setAppId(String value) {
        appId = value;
    }
}
