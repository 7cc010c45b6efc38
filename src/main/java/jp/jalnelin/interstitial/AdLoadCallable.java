package jp.jalnelin.interstitial;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * When run through a Future, an AdException from fetchBidderAd arrives wrapped in an
 * ExecutionException, which FutureResultHandler unwraps.
 */
final class AdLoadCallable implements Callable {
    private final Context context;
    private final AdController spot;
    final WebAdView loader;

    /**
     * この非同期タスクがどの広告スポットから生成されたかを示すデータを保持する。
     * 
     * @param loader
     *            Callableを生成した広告ビュー。
     * @param spot
     *            Callableが作成された広告スポット。
     * @param context
     *            コンテキスト。
     */
    AdLoadCallable(WebAdView loader, AdController spot, Context context) {
        this.loader = loader;
        this.spot = spot;
        this.context = context;
    }

    /**
     * 非同期で広告データを取得する。
     * 
     * @return 広告データ
     * @see java.util.concurrent.Callable#call()
     * @exception AdException
     *                エラー。
     */
    @Override
    public final Object call() throws AdException {
        return loader.fetchBidderAd(spot);
    }
}
