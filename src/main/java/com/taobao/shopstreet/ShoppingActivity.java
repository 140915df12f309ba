/*
 * Shows the page named by the "URL" extra in a WebView with JavaScript enabled, using
 * ShoppingWebViewClient for the view's page callbacks. The system back key walks back through the
 * view's history and leaves the screen only when there is no history left. The on-screen back
 * button always closes the screen.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class ShoppingActivity extends Activity implements View.OnClickListener {

    private Button backButton;
    private WebView webView;
    
    @Override
    public void onBackPressed() {
        // With history, back goes to the previous page; on the first page it falls through to the
        // normal finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.shopping_backbutton:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.taobao.statistic.x.a(ShoppingActivity.class.getName(), "去购买页");
        setContentView(R.layout.shopping);
        backButton = (Button) findViewById(R.id.shopping_backbutton);
        webView = (WebView) findViewById(R.id.shopping_webview);
        backButton.setOnClickListener(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new ShoppingWebViewClient(this));
        String url = getIntent().getStringExtra("URL");
        // The URL is loaded as given in the extra, with no check on it here.
        webView.loadUrl(url);
    }
    
    @Override
    protected void onDestroy() {
        com.taobao.statistic.x.c(ShoppingActivity.class.getName());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        com.taobao.statistic.x.b(ShoppingActivity.class.getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        com.taobao.statistic.x.a(ShoppingActivity.class.getName());
        super.onResume();
    }
}
