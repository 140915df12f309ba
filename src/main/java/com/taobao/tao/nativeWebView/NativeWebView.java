/*
 * WebView subclass that fetches a page's HTML itself and feeds the text back in with
 * loadDataWithBaseURL. loadNative can add a sid parameter, then clears cookies, bumps a token and
 * runs an HtmlDLThread. That thread reads url and alive and posts HTML_FINSH to handler.
 * handleMessage keeps only the result whose token matches. It sends 301/302 locations and errors
 * to the stored WebViewClient; otherwise it swaps in local resources and appends a completion
 * script before loading. backNative steps back past history entries that differ only in their
 * query.
 */
package com.taobao.tao.nativeWebView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.PhoneInfo;
import android.taobao.util.TaoLog;
import android.util.AttributeSet;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;

public class NativeWebView extends WebView implements Handler.Callback {
	/**
	 * Incremented on every load; a download result is used only if it carries the current value,
	 * so a slower earlier download cannot replace a newer page.
	 */
	private int token = 0;

	Context context;
	/**
	 * Cleared by destroy; once false, the download loop stops retrying and handleMessage ignores
	 * results.
	 */
	boolean alive = true;
	/**
	 * Empty until the three-argument constructor or loadNative reads it from WebSettings;
	 * HtmlDLThread passes it to ApiConnector.
	 */
	String userAgent = "";
	private HtmlResourceReplacer resNativer;
	Handler handler;
	/**
	 * Written under this object's lock in loadNative and read under the same lock by HtmlDLThread;
	 * also the base URL for loaded HTML and the URL reported on errors.
	 */
	String url;
	private WebViewClient webViewClient;

	public static final int LOGIN_URL_HITTED=76;
	public static final int WW_URL_HITTED = 71;
	public static final int ORDER_URL_HITTED = 72;
	public static final int SHARE_URL_HITTED = 73;
	public static final int HTML_FINSH=74;
	public static final int TOSHOP_URL_HITTED=75;
	public static final int TOP_ITEM_URL_HITTED=77;
    public static final int TOP_SHOP_URL_HITTED=78;
	
	
	public static final int LOAD_BEGIN = 1011;
	public static final int LOAD_FINSH = 1012;
	public static final int URL_HITTED = 1014;
	public static final int LOAD_ERROR = 1013;
	public static final int PAGE_FINSH = 1015;

	public static final String HTML = "html";

	public NativeWebView(Context context) {
		super(context);
		this.context = context;
		resNativer = new HtmlResourceReplacer();
		WebSettings s = getSettings();
		s.setAllowFileAccess(true);
		addJsInterface();
		handler = new Handler(this);
		CookieSyncManager.createInstance(context);
	}

	public NativeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resNativer = new HtmlResourceReplacer();
		this.context = context;
		WebSettings s = getSettings();
		s.setAllowFileAccess(true);
		addJsInterface();
		handler = new Handler(this);
		CookieSyncManager.createInstance(context);

	}

	/**
	 * The client is kept because loadNative and handleMessage call its callbacks directly, so it
	 * must be set before loadNative.
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		webViewClient = client;
		super.setWebViewClient(client);

	}

	public NativeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resNativer = new HtmlResourceReplacer();
		this.context = context;
		WebSettings s = getSettings();
		s.setAllowFileAccess(true);
		addJsInterface();
		handler = new Handler(this);
		CookieSyncManager.createInstance(context);
		userAgent = s.getUserAgentString();
	}

	/**
	 * JSManager supplies pairs of class name and JavaScript name. Each class is built through a
	 * public constructor taking a Context and exposed under that name. A pair that fails to load
	 * or construct is logged and skipped.
	 */
	private void addJsInterface() {
		this.getSettings().setJavaScriptEnabled(true);
		
		List<String[]> l = new JSManager(context).getJS2NativeMap();
		for (String[] interfaces : l) {

			try {
				Object obj = null;
				Class<?> jsInterface = Class.forName(interfaces[0]);
				Constructor<?> constuctor = jsInterface
						.getConstructor(new Class[] { Context.class });
				obj = constuctor.newInstance(context);
				this.addJavascriptInterface(obj, interfaces[1]);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Returns false when there is no earlier page to go to. Example: history [A, B?p=1, B?p=2] on
	 * B?p=2. The current page is found at offset 0 from the newest entry; B?p=1 has path B and is
	 * skipped; A differs, so goBackOrForward(0 - 2) lands on A. If every earlier entry shares the
	 * path, it returns false.
	 */
	public boolean backNative() {
		WebBackForwardList bl = this.copyBackForwardList();
		int size = bl.getSize();
		if (size == 0 || size == 1)
			return false;
		String currentUrl = this.getUrl();
		int index = 0;
		// index counts entries back from the newest one until the current URL is found.
		for (; index < size; index++) {
			String u = bl.getItemAtIndex(size - index - 1).getUrl();
			if (u.equals(currentUrl))
				break;
		}
		int currentIndex = index;
		index += 1;
		String absUrl = null;
		int s = currentUrl.indexOf('?');
		if (s != -1) {
			absUrl = currentUrl.substring(0, s);
		} else {
			absUrl = currentUrl;
		}
		// skip earlier entries that differ from the current page only in the query
		for (; index < size; index++) {
			currentUrl = bl.getItemAtIndex(size - index - 1).getUrl();
			s = currentUrl.indexOf('?');
			CacheManager.getCacheFile(currentUrl, null);
			if (s != -1) {
				currentUrl = currentUrl.substring(0, s);
			}
			if (!currentUrl.equals(absUrl)) {
				break;
			}
			absUrl = currentUrl;
		}
		if (index == size) {
			return false;
		} else {
			goBackOrForward(currentIndex - index);
			return true;
		}
	}

	/**
	 * Returns the value after the first "sid=" up to the next '&', or an empty string when the URL
	 * is null or has none. Example: "p?a=1&sid=abc&b=2" gives "abc".
	 */
	private String getUrlSid(String url) {
		String sid = "";
		if (url != null) {
			int index = url.indexOf("sid=");
			if (index != -1) {
				sid = url.substring(index);
				int nxt = sid.indexOf("&");
				if (nxt != -1)
					sid = sid.substring("sid=".length(), nxt);
				else
					sid = sid.substring("sid=".length());
			}

		}
		return sid;
	}

	/**
	 * Builds "t" plus the device IMEI, or plus a generated one when the IMEI is null or empty.
	 */
	private String createSid() {
		String imeiDID = PhoneInfo.getImei(context);
		if (imeiDID == null || (imeiDID != null && imeiDID.equals("")))
			imeiDID = PhoneInfo.generateImei();
		String APP_SID = "t" + imeiDID;
		return APP_SID;
	}

	/**
	 * When the URL has no "sid=", the sid is appended with '?' or '&'. Otherwise every "sid="
	 * value is replaced up to its next '&'. Example: "p?sid=old&x=1" with "new" becomes
	 * "p?sid=new&x=1". A null URL gives an empty string.
	 */
	private String changeSid(String url, String sid) {
		if (url == null)
			return "";
		int index = url.indexOf("sid=");
		if (index == -1) {
			if (url.indexOf("?") != -1)
				return url + "&sid=" + sid;
			else
				return url + "?sid=" + sid;
		}
		for (; index != -1; index = url.indexOf("sid=", index
				+ "sid=".length())) {
			String front = url.substring(0, index);
			String last = url.substring(index);
			int nxt = last.indexOf("&");
			if (nxt != -1)
				url = front + "sid=" + sid + last.substring(nxt);
			else
				url = front + "sid=" + sid;
		}
		return url;

	}

	/**
	 * When needSidCheck is set and the URL has no sid value, one built from the device IMEI is
	 * added. The download runs on a single-thread ThreadPage, and its result arrives later through
	 * handleMessage.
	 */
	public void loadNative(String url, boolean needSidCheck) {
		if (needSidCheck) {
			String sid = getUrlSid(url);
			if (sid == null || (sid != null && sid.equals("")))
				url = changeSid(url, createSid());
		}
		// All cookies in the shared CookieManager are removed before each load.
		CookieManager.getInstance().removeAllCookie();
		TaoLog.Loge("WEB_URL", "WEB_URL" + url);
		token++;
		synchronized (this) {
			this.url = url;
		}
		webViewClient.onPageStarted(this, url, null);
		userAgent = getSettings().getUserAgentString();
		ThreadPage tp = new ThreadPage(1);
		tp.execute(new HtmlDLThread(this, this.token),
				1);
		tp.setAutoDestory(true);
	}

	/**
	 * Runs the same steps as loadNative.
	 */
	public void loadNativeNogzip(String url, boolean needSidCheck){
		if (needSidCheck) {
			String sid = getUrlSid(url);
			if (sid == null || (sid != null && sid.equals("")))
				url = changeSid(url, createSid());
		}
		CookieManager.getInstance().removeAllCookie();
		TaoLog.Loge("WEB_URL", "WEB_URL" + url);
		token++;
		synchronized (this) {
			this.url = url;
		}
		webViewClient.onPageStarted(this, url, null);
		userAgent = getSettings().getUserAgentString();
		ThreadPage tp = new ThreadPage(1);
		tp.execute(new HtmlDLThread(this, this.token),
				1);
		tp.setAutoDestory(true);
	}

	@Override
	public void reload() {
		this.loadNative(url, false);
	}

	public String getCurrentUrl() {
		return url;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == HTML_FINSH && alive) {
			if (msg.arg1 == token) {
				HashMap<String, Serializable> v = (HashMap<String, Serializable>) msg.obj;
				int code = -1;
				if (v.containsKey("response-code")) {
					String c = (String) v.get("response-code");
					code = Integer.parseInt(c);
				}
				TaoLog.Loge("html_code", code + "");
				if ((code == 302 || code == 301) && v.containsKey("location")) {
					TaoLog.Loge("302 or 301", (String) v.get("location"));
					String urlTarget = (String) v.get("location");
					this.webViewClient.shouldOverrideUrlLoading(this, urlTarget);
					return true;
				}
				String html = (String) v.get(HTML);
				if (html == null || code == -1) {
					this.webViewClient.onReceivedError(this, 400, "HTML下载失败", url);
					
				} else {
					if (resNativer != null) {
						html = resNativer.replaceLocalResources(html, context);
					}
					html = addDomReady(html);
					this.loadDataWithBaseURL(url, html, "text/html", "utf-8",
							url);
				}
			}
		}
		return false;
	}

	/**
	 * Inserts the script calling window.GoBackAction.htmlFinsh just before the first "</body>",
	 * once. Markup without "</body>", or already holding the script, is returned unchanged.
	 */
	private String addDomReady(String html) {
		String script = "<script>window.GoBackAction.htmlFinsh();</script>\n";
		if (html.indexOf(script) == -1) {
			int index = html.indexOf("</body>");
			if (index!=-1) {
				html = html.substring(0, index) + script
						+ html.substring(index);
			}
		}
		return html;
	}

	@Override
	public void destroy() {
		// Cleared before the WebView is torn down, so a download still running stops retrying and
		// its result is ignored.
		alive = false;
		super.destroy();
	}

	public boolean isAlive() {
		return alive;
	}

	public void setNativer(HtmlResourceReplacer resNativer) {
		this.resNativer = resNativer;
	}

}
