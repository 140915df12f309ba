/*
 * Loads the page given in the "URL" extra into a full-screen WebView.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the "URL" extra (the copyright notice in the assets) in a WebView.
 */
public class LegalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The client is set before loadUrl so that it handles the first page. JavaScript stays at
        // the WebView default.
        webView.setWebViewClient(new LegalWebViewClient(this));
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
