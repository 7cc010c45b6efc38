package jp.jalnelin.interstitial;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;
import java.util.concurrent.Executors;

/**
 * Turns the ad page's navigations to adkit:// into calls: adkit://loaded (the page is ready),
 * adkit://show (after ShowAdBefore), adkit://close, adkit://resize?top=&left=&width=&height= and
 * adkit://click?url=. Other navigations load as usual.
 */
final class AdWebViewClient extends WebViewClient {
    private final WebAdView view;
    private final AdController controller;

    AdWebViewClient(WebAdView view, AdController controller) {
        this.view = view;
        this.controller = controller;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        if (!"adkit".equals(uri.getScheme())) {
            return false;
        }
        String command = uri.getHost();
        if ("loaded".equals(command)) {
            AdState state = view.getState();
            // A CPC page is ready only now; a DSP ad was made displayable with its reply.
            if (state == AdState.LODING) {
                Calendar d = Calendar.getInstance();
                d.add(Calendar.SECOND, 300);
                view.expireDate = d.getTime();
                view.setState(AdState.DISPLAYABLE);
            }
            if ((state == AdState.LODING || state == AdState.DISPLAYABLE) && view.listener != null) {
                view.listener.onLoaded();
            }
        } else if ("show".equals(command)) {
            if (view.listener != null) {
                view.listener.onShow();
            }
        } else if ("close".equals(command)) {
            WebAdView.notifyLoaded(view);
            WebAdView.clearActivity(view);
            controller.notifyShowComplete();
        } else if ("resize".equals(command)) {
            WebAdView.resizeAdView(view, number(uri, "top"), number(uri, "left"), number(uri, "width"),
                    number(uri, "height"));
        } else if ("click".equals(command)) {
            openOutside(uri.getQueryParameter("url"));
        }
        return true;
    }

    private static int number(Uri uri, String name) {
        return Integer.parseInt(uri.getQueryParameter(name));
    }

    /**
     * An http target is resolved off the main thread first, so the browser or store opens the
     * place its redirects lead to.
     */
    private void openOutside(final String url) {
        view.pendingUrl = url;
        Executors.newCachedThreadPool().submit(new Runnable() {
            public void run() {
                final String target = (String) new UrlFetchCallable(view, url).call();
                view.handler.post(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.webView.getContext().startActivity(intent);
                        view.pendingUrl = "";
                    }
                });
            }
        });
    }
}
