/*
 * Runnable that loads a fetched result into the loader's WebView after clearing what was shown
 * before.
 */
package jp.jalnelin.interstitial;

final class WebViewLoader implements Runnable {
    private final String html;
    final FutureResultHandler task;

    /**
     * 非同期で取得したHTMLデータをWebViewに読み込ませるためのクラス。 フューチャータスクの終了を非同期で検知する
     * {@link FutureResultHandler}によって、メインスレッドのキューに登録される。
     * 
     * @param task
     *            このクラスを生成したFutureResultHandler。
     * @param html
     *            WebViewに読み込ませるHTMLデータ。
     */
    WebViewLoader(FutureResultHandler task, String html) {
        this.task = task;
        this.html = html;
    }

    /**
     * FutureResultHandlerから渡された結果をWebViewに読み込ませる。
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // 前回表示分をクリーンアップするためクリアしておく。
        task.loader.webView.clearView();
        // true also removes the disk cache, so content from an earlier ad is not reused.
        task.loader.webView.clearCache(true);
        // For target "CPC" the string is loaded as a URL. Any other target loads it as HTML markup
        // with a fixed base URL. target must not be null.
        if (task.loader.target.equals("CPC")) {
            task.loader.webView.loadUrl(html);
        } else {
            task.loader.webView.loadDataWithBaseURL("http://dummy", html, "text/html", "utf-8", null);
        }
    }
}
