/*
 * Two stateless string helpers: one reads the charset from a Content-Type value, and the other
 * rewrites the url(...) references in CSS text to absolute form.
 */
package android.taobao.nativewebview;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for downloaded web resources.
 */
public class ResUtil {

	/**
	 * Group 1 is an optional quote, and the back-reference makes the closing quote match it; group
	 * 2 is the lazily matched target. For example, url( 'a.png' ) gives quote ' and target a.png.
	 */
	private static final Pattern CSS_URL = Pattern.compile("url\\(\\s*(['\"]?)(.*?)\\1\\s*\\)");

	/** The charset named in a Content-Type value; null when it names none. */
	public static String parseCharset(String contentType) {
		if (contentType == null)
			return null;
		int idx = contentType.toLowerCase(Locale.ENGLISH).indexOf("charset=");
		if (idx < 0)
			return null;
		// For example, text/html; charset="UTF-8"; q=1 gives UTF-8. The name keeps its original
		// case; only the search ignores case.
		String charset = contentType.substring(idx + 8).split(";")[0].replace("\"", "").trim();
		return charset.length() == 0 ? null : charset;
	}

	/**
	 * The style sheet with each url(...) made absolute against baseUrl, so that it still points at
	 * the web when the sheet is read from the cache.
	 */
	public static String localizeCSS(String css, String baseUrl) {
		Matcher m = CSS_URL.matcher(css);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String url = m.group(2).trim();
			try {
				// For example, "../i/a.png" against a base ending in "/css/s.css" resolves to that
				// base's "/i/a.png".
				url = new URI(baseUrl).resolve(url).toString();
			} catch (Exception e) {
				// not a URI: left as it is
			}
			// quoteReplacement keeps any $ or \ in the URL from being read as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement("url(" + m.group(1) + url + m.group(1) + ")"));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
