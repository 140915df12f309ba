/*
 * Drives a WebView's page lifecycle. It fades the view out when navigation leaves the current URL
 * and fades it back in when loading finishes. On start, finish and error it posts a numbered
 * Message to the UrlFilter's handler. Link navigations are never loaded by the WebView itself:
 * urls the filter does not take are handed to NativeWebView.loadNative.
 */
package com.taobao.tao.nativeWebView;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SmpWebViewClient extends WebViewClient {
	private UrlFilter filter;
	private NativeWebView ntvWV;
	public SmpWebViewClient(UrlFilter filter,NativeWebView ntvWV){
		this.filter = filter;
		this.ntvWV = ntvWV;
	}
	
	  public void onPageFinished(WebView view, String url)
	  {
		  // Only a view hidden by onPageStarted fades back in, over 400 ms; fill-after keeps it
		  // fully opaque once the animation ends.
		  if( view.getVisibility() == View.INVISIBLE )
		  {
			  AlphaAnimation animation = new AlphaAnimation( 0,1);
			  animation.setDuration(400);
			  animation.setFillAfter(true);
			  view.startAnimation(animation);
			  
			  view.setVisibility(View.VISIBLE);
		  }
		  
	      Message msg = Message.obtain();  
	      msg.what = 1015;  
	      filter.notifyParent(msg);
	      
	      super.onPageFinished(view, url);
	  }

	  public void onPageStarted(WebView view, String url, Bitmap favicon)
	  {
		  // Fades out only when the new url does not contain the current one, so reloads keep the
		  // page visible; a null current url also skips the fade.
		  if( view.getVisibility() == View.VISIBLE && ( view.getUrl() != null && !url.contains( view.getUrl() ) ) )
		  {
			  AlphaAnimation animation = new AlphaAnimation( 1,0);
			  animation.setDuration(400);
			  animation.setFillAfter(true);
			  view.startAnimation(animation);
			  
			  view.setVisibility(View.INVISIBLE);
		  }
		  
	      Message msg = Message.obtain();  
	      msg.what = 1011;  
	      filter.notifyParent(msg);
	      
	      super.onPageStarted(view, url, favicon);
	  }

	  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	  {
	      Message msg = Message.obtain();  
	      msg.what = 1013;  
	      filter.notifyParent(msg);
	      
	      super.onReceivedError(view, errorCode, description, failingUrl);
	  }
	  
	  /**
	   * Always returns true, so WebView never loads the url here; when filtrate returns false the
	   * url goes to ntvWV, and with a null filter nothing is loaded.
	   */
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {
		  if( filter != null ){
			  if( !filter.filtrate(url)){
				  ntvWV.loadNative(url, true);
			  }
		  }
		  
		  return true;
	  }
}
