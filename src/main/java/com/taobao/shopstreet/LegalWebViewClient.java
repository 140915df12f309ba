/*
 * Loads each link followed in the legal page's WebView into that same view and reports it as
 * handled.
 */
package com.taobao.shopstreet;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LegalWebViewClient extends WebViewClient
{
	final LegalActivity activity;
	
	LegalWebViewClient(LegalActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);	
		return true;
	}
}
