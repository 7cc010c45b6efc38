/*
 * Run state of an ad controller. InterstitialSpot.load does nothing while it is STOP or ERROR.
 */
package jp.jalnelin.interstitial;

enum ControlState {

    START,

    /**
     * 広告のフェッチ処理を中断した。
     */
    STOP,

    ERROR;
}
