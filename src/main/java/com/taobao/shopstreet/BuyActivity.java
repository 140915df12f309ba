/*
 * Opens the buy page in a full-screen WebView.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * In-app browser for the buy page of the "URL" extra, with JavaScript enabled.
 */
public class BuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first page load already goes through
        // BuyWebViewClient.
        webView.setWebViewClient(new BuyWebViewClient(this));
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
