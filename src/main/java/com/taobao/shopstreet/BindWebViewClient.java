/*
 * Passes each page start to the activity and hides its progress bar when a page finishes.
 */
package com.taobao.shopstreet;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the partner's sign-in pages: each page that starts is checked for the "code=" that ends
 * the binding, and the progress bar goes when a page has loaded.
 */
class BindWebViewClient extends WebViewClient {
    final BindPartnerActivity bindPartnerActivity;

    BindWebViewClient(BindPartnerActivity bindPartnerActivity) {
        this.bindPartnerActivity = bindPartnerActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Runs for every page that starts, including redirects, so the activity sees each URL in
        // the sign-in chain.
        bindPartnerActivity.handleRedirect(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every page finish, so the bar stays hidden on later pages too.
        bindPartnerActivity.progressBar.setVisibility(View.GONE);
    }
}
