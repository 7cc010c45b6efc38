/*
 * Callable for an executor. Its value is AdFetcher.fetchUrl applied to the query given at
 * construction.
 */
package jp.jalnelin.interstitial;

import java.util.concurrent.Callable;

final class UrlFetchCallable implements Callable {
    private final String query;
    final WebAdView loader;
    UrlFetchCallable(WebAdView loader, String query) {
        this.loader = loader;
        this.query = query;
    }

    @Override
    public final Object call() {
        return AdFetcher.fetchUrl(query);
    }
}
