/*
 * Runnable that calls onLoaded on the alternate listener of the bridge's owner when run.
 */
package jp.jalnelin.interstitial;

final class InvokeAltListenerTask implements Runnable {
    final AdListenerBridge owner;

    InvokeAltListenerTask(AdListenerBridge bridge) {
        owner = bridge;
    }

    @Override
    public final void run() {
        owner.owner.altListener.onLoaded();
    }
}
