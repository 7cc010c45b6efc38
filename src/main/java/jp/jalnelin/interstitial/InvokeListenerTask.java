/*
 * Runnable that calls onLoaded on the listener of the bridge's owner when run.
 */
package jp.jalnelin.interstitial;

final class InvokeListenerTask implements Runnable {
    final AdListenerBridge owner;

    InvokeListenerTask(AdListenerBridge bridge) {
        owner = bridge;
    }

    @Override
    public final void run() {
        owner.owner.listener.onLoaded();
    }
}
