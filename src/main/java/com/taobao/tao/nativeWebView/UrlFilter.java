/*
 * Base for URL filters. Each filter decides, via filtrate, whether a WebView navigation is
 * consumed, and forwards lifecycle messages to a Handler. Subclasses set filtedUrl and
 * loginFilted. getRedirectUrl then extracts the redirect target named in filtedUrl and rewrites
 * its sid.
 */
package com.taobao.tao.nativeWebView;

import android.os.Handler;
import android.os.Message;
import android.taobao.util.TSdkConstants;
import android.taobao.util.UrlCodec;

public abstract class UrlFilter {
	protected Handler handler;
	protected String filtedUrl;
	protected boolean loginFilted;
	protected String hostUrl;
	public UrlFilter(Handler handler){
		this.handler = handler;
	}

	public abstract boolean filtrate(String url);

	public String getFiltedUrl(){
		return this.filtedUrl;
	}
	
	/**
	 * These characters mean next page url: TPL_redirect_url= tpl_redirect_url=
	 * redirectURL= redirect_url=
	 */
	public int getNextUrl(String url) {
		int index = -1;
		int RedirectWordsCount = 4;
		String[] RedirectWords = new String[] { "TPL_redirect_url=",
				"tpl_redirect_url=", "redirectURL=", "redirect_url=" };
		if (url != null && url.length() > 0) {
			for (int i = 0; i < RedirectWordsCount; i++) {
				index = url.indexOf(RedirectWords[i]);
				if (index != -1) {
					// Returns the index just past the first keyword found, checked in array order;
					// e.g. "a?redirect_url=x" matches at 2 and yields 2 + 13 = 15.
					index += RedirectWords[i].length();
					break;
				} else {
					continue;
				}
			}
		}

		return index;
	}
	
	public String getRedirectUrl(String sid) {
		String redParam = null;
		// Returns null when no login filtering happened, unlike the empty string returned when
		// filtedUrl is unset.
		if (!loginFilted)
			return redParam;
		
		if (filtedUrl == null) {
			return "";
		} else {
			String tmp = "";
			int index = getNextUrl(filtedUrl);
			// Needs at least two characters after the keyword, otherwise tmp stays empty; the
			// value runs up to the next & and is URL-decoded as UTF-8.
			if (index != -1 && index + 1 < filtedUrl.length()) {
				tmp = filtedUrl.substring(index);
				int end = tmp.indexOf("&");
				if (end != -1)
					tmp = tmp.substring(0, end);

				tmp = UrlCodec.decode(tmp, "UTF-8");
			}
			return TSdkConstants.changeUrlSid(tmp, sid);
		}
	}
	
	public void notifyParent(Message msg) {
		if (handler != null)
			handler.sendMessage(msg);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
