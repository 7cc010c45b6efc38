/*
 * View.OnClickListener whose onClick does nothing, so a view it is set on takes no action when
 * clicked.
 */
package jp.jalnelin.interstitial;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    final WebAdView loader;
    /**
     * クラスをインスタンス化する。
     */
    NoOpClickListener(WebAdView parent) {
        loader = parent;
    }

    /**
     * 空処理。
     * 
     * @param v
     *            使用しない。
     */
    @Override
    public final void onClick(View v) {
        /* NOP */
    }
}
