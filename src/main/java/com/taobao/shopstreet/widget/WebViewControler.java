/*
 * Provides a back, forward, refresh and stop toolbar for a WebView supplied through setWebView.
 * updateButtons sets the idle look: back and forward follow the WebView's history, refresh is
 * enabled and stop is disabled. showLoadingState swaps only refresh and stop and leaves back and
 * forward as they were. Each click acts on the WebView only when one is set.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taobao.shopstreet.R;

public class WebViewControler extends LinearLayout
    implements View.OnClickListener {
  private Button backButton;
  private Button forwardButton;
  private Button refreshButton;
  private Button stopButton;
  private WebView webView;

  public WebViewControler(Context paramContext) {
    super(paramContext);
    initView(paramContext);
  }

  public WebViewControler(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    initView(paramContext);
  }

  private void initView(Context paramContext) {
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.webview_controler, null);
    this.backButton = ((Button)localView.findViewById(R.id.webview_controler_back));
    this.forwardButton = ((Button)localView.findViewById(R.id.webview_controler_forward));
    this.refreshButton = ((Button)localView.findViewById(R.id.webview_controler_refresh));
    this.stopButton = ((Button)localView.findViewById(R.id.webview_controler_stop));
    this.backButton.setOnClickListener(this);
    this.forwardButton.setOnClickListener(this);
    this.refreshButton.setOnClickListener(this);
    this.stopButton.setOnClickListener(this);
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
    localView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    addView(localView);
  }

  public void updateButtons() {
    // With no WebView set, every button keeps its current look and clickability.
    if (this.webView == null)
      return;
    if (this.webView.canGoBack()) {
      this.backButton.setBackgroundResource(R.drawable.webview_back);
      this.backButton.setClickable(true);
    }
    else {
      this.backButton.setBackgroundResource(R.drawable.webview_back_dark);
      this.backButton.setClickable(false);
    }
    if (this.webView.canGoForward()) {
      this.forwardButton.setBackgroundResource(R.drawable.webview_forward);
      this.forwardButton.setClickable(true);
    }
    else {
      this.forwardButton.setBackgroundResource(R.drawable.webview_forward_dark);
      this.forwardButton.setClickable(false);
    }
    // Refresh and stop are set to the idle state whatever the WebView is doing.
    this.refreshButton.setBackgroundResource(R.drawable.webview_refresh);
    this.refreshButton.setClickable(true);
    this.stopButton.setBackgroundResource(R.drawable.webview_stop_dark);
    this.stopButton.setClickable(false);
  }

  public void showLoadingState() {
    this.refreshButton.setBackgroundResource(R.drawable.webview_refresh_dark);
    this.refreshButton.setClickable(false);
    this.stopButton.setBackgroundResource(R.drawable.webview_stop);
    this.stopButton.setClickable(true);
  }

  public void onClick(View paramView) {
    switch (paramView.getId()) {
    case R.id.webview_controler_back:
      // canGoBack is checked again here because the button's clickable state reflects only the
      // last updateButtons call.
      if ((this.webView != null) && (this.webView.canGoBack()))
        this.webView.goBack();
      break;
    case R.id.webview_controler_forward:
      if ((this.webView != null) && (this.webView.canGoForward()))
        this.webView.goForward();
      break;
    case R.id.webview_controler_refresh:
      if (this.webView != null)
        this.webView.reload();
      break;
    case R.id.webview_controler_stop:
      if (this.webView != null)
        this.webView.stopLoading();
      break;
    }
  }

  public void setWebView(WebView paramWebView) {
    this.webView = paramWebView;
  }
}
