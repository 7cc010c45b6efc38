/*
 * Callable for an executor. Its value is AdFetcher.fetchData applied to the query given at
 * construction.
 */
package jp.jalnelin.interstitial;

import java.util.concurrent.Callable;

final class DataFetchCallable implements Callable {

    final WebAdView loader;
    DataFetchCallable(WebAdView loader, String query) {
        this.loader = loader;
        this.query = query;
    }

    private final String query;
    @Override
    public final Object call() {
        return AdFetcher.fetchData(query);
    }
}
