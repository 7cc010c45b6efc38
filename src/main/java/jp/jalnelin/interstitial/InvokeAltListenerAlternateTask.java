/*
 * Runnable that, when run, calls onLoaded on the alternate listener held by the bridge's owner.
 */
package jp.jalnelin.interstitial;

final class InvokeAltListenerAlternateTask implements Runnable {
    final AdListenerBridge owner;

    InvokeAltListenerAlternateTask(AdListenerBridge bridge) {
        owner = bridge;
    }

    @Override
    public final void run() {
        owner.owner.altListener.onLoaded();
    }
}
