/*
 * Keeps navigation in the WebView: each requested URL is loaded into the same view and reported as
 * handled.
 */
package com.taobao.shopstreet;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class BuyWebViewClient extends WebViewClient {
    final BuyActivity activity;

    BuyWebViewClient(BuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
