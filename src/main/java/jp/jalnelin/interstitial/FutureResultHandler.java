/*
 * Runnable that waits for a fetch future and passes on its result. A String result is posted as a
 * WebViewLoader to the loader's handler. A failure sets the loader to ERROR and reports an error
 * code to the loader's listener.
 */
package jp.jalnelin.interstitial;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

final class FutureResultHandler implements Runnable {
    private final Future future;
    final WebAdView loader;

    FutureResultHandler(WebAdView loader, Future future) {
        this.loader = loader;
        this.future = future;
    }

    @Override
    public final void run() {
        String data;
        try {
            // Blocks this thread until the future finishes, and the result must be a String.
            data = (String) future.get();
            loader.handler.post(new WebViewLoader(this, data));
        } catch (InterruptedException e) {
            loader.setState(AdState.ERROR);
            AdLog.logDebug("Ad request get ad data.", "Interrupt");
            loader.listener.onError(AdErrorCode.UNKNOWN);
        } catch (ExecutionException e) {
            loader.setState(AdState.ERROR);
            // Only an exact AdException cause passes on its own error code. A subclass or any
            // other cause is reported as UNKNOWN.
            if (e.getCause().getClass() == AdException.class) {
                AdException ae = (AdException) e.getCause();
                AdLog.logDebug("Ad request get ad data.", "Notification");
                loader.listener.onError(ae.getError());
            } else {
                AdLog.logDebug("Ad request get ad data.", "Execution");
                loader.listener.onError(AdErrorCode.UNKNOWN);
            }
        }
    }
}
