/*
 * Runnable that passes the error code captured at construction to onError of the bridge owner's
 * listener.
 */
package jp.jalnelin.interstitial;

final class InvokeListenerErrorTask implements Runnable {
    final AdListenerBridge owner;

    private final AdErrorCode error;

    InvokeListenerErrorTask(AdListenerBridge bridge, AdErrorCode error) {
        owner = bridge;
        this.error = error;
    }

    @Override
    public final void run() {
        owner.owner.listener.onError(error);
    }
}
