/*
 * Loads every URL the page navigates to into the same WebView and returns true so the system does
 * not handle it.
 */
package com.taobao.shopstreet;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ShoppingWebViewClient extends WebViewClient {
    final ShoppingActivity activity;

    ShoppingWebViewClient(ShoppingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
