/*
 * Downloads the page at the view's current URL on a worker thread and hands the result back to the
 * view's handler thread. The bytes come through ApiConnector with redirects turned off, with one
 * retry allowed. They are decoded using the charset from the Content-Type header or from the
 * markup. An HTML_FINSH message then carries the response map plus the decoded text under "html".
 * The token passed in goes back in arg1 so NativeWebView can drop results of loads that a newer
 * one replaced.
 */
package com.taobao.tao.nativeWebView;

import android.app.Application;
import android.os.Message;
import android.taobao.connector.ApiConnector;
import android.taobao.util.TaoLog;

import com.taobao.tao.nativeWebView.connectorhelper.HtmlConnHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

class HtmlDLThread implements Runnable {
	
	final NativeWebView nativeWebView;
	private int token;
	public HtmlDLThread(NativeWebView nativeWebView, int token) {
		this.nativeWebView = nativeWebView;
		this.token = token;
	}
	public void run(){
		HtmlConnHelper helper=new HtmlConnHelper();
		ApiConnector ac=new ApiConnector((Application) nativeWebView.context.getApplicationContext(),
				nativeWebView.userAgent,helper, null);
		// Redirects are not followed, so a 302 response and its location reach
		// NativeWebView.handleMessage, which passes the target to the WebViewClient.
		ac.setFollowRedirects(false);
		synchronized(nativeWebView){
			helper.setUrl(nativeWebView.url);
		}
		HashMap<String,Serializable> v=new HashMap<String, Serializable>();
		String html=null;
		int retry=0;
		int code=-1;
		byte[] rs=null;
		// At most two attempts, and none once the view is destroyed. A non-empty body or a 302
		// ends the loop; otherwise the map is cleared so keys from the failed attempt do not carry
		// over.
		for(;retry < 2 && nativeWebView.alive;retry++){
			v.put("Accept", "text/html");
			rs=(byte[]) ac.syncConnect(null, v);
			if(v.containsKey("response-code")){
				code=Integer.parseInt((String) v.get("response-code"));
			}
			if(rs!=null && rs.length>0 || code==302)
				break;
			else
				v.clear();
			TaoLog.Loge("NativeWevView","html_retry");
		}
		if(rs!=null){
			try {
				// With no Content-Type header, html stays null, and handleMessage reports that as
				// a load error.
				String contentType=(String) v.get("content-type");
				if(contentType!=null && contentType.length()>0){
					if(contentType.indexOf("charset")!=-1 && contentType.indexOf("=",contentType.indexOf("charset"))!=-1){
						// Example: "text/html; charset=GBK; x" gives "GBK" after cutting at ';'
						// and trimming.
						String coding=contentType.substring(contentType.indexOf("=",contentType.indexOf("charset"))+1);
						if(coding.indexOf(";")!=-1){
							coding=coding.substring(0,coding.indexOf(";"));
						}
						html=new String(rs,coding.trim());
					}else{
						// Without a charset parameter the body is decoded as UTF-8. If that text
						// never mentions "utf-8", the first charset= in the markup, up to the next
						// double quote, is used to decode again.
						html = new String(rs,"utf-8");
						if(html.indexOf("utf-8")<0){
							int start = html.indexOf("charset");
							if( start != -1 && html.indexOf("=",start)!=-1){
								start = html.indexOf("=",start) + 1;
								int	end = html.indexOf("\"", start);
								if(end != -1){
									String coding = html.substring(start, end);
									html=new String(rs,coding.trim());
								}
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		v.put("html", html);
		Message m = Message.obtain();
		m.what = NativeWebView.HTML_FINSH;
		m.arg1 = token;
		m.obj = v;
		nativeWebView.handler.sendMessage(m);
	}
}
