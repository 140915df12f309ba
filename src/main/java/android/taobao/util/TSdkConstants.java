/*
 * Rewrites a URL's sid parameter in place or appends one.
 */
package android.taobao.util;

public class TSdkConstants {
	/**
	 * Sets the sid parameter of url to sid: each "sid=" value is replaced, or "sid=" is appended
	 * when the URL has none.
	 */
	public static String changeUrlSid(String url, String sid) {
		if (url == null)
			return "";
		int index = url.indexOf("sid=");
		if (index == -1)
			return url + (url.indexOf('?') != -1 ? "&" : "?") + "sid=" + sid;
		// Each value runs to the next '&' or the end: "a?sid=1&b=2" with sid "X" becomes
		// "a?sid=X&b=2"; the search resumes past the inserted name.
		for (; index != -1; index = url.indexOf("sid=", index + 4)) {
			int end = url.indexOf('&', index);
			url = url.substring(0, index) + "sid=" + sid + (end != -1 ? url.substring(end) : "");
		}
		return url;
	}
}
