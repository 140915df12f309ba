/*
 * URLEncoder writes a space as '+': "a b&c" in UTF-8 becomes "a+b%26c".
 */
package android.taobao.util;

import java.net.URLEncoder;

public class UrlCoder {
	/** URL-encodes str; null stays null, a bad charset gives str as it is. */
	public static String encode(String str, String charset) {
		if (str == null)
			return null;
		try {
			return URLEncoder.encode(str, charset);
		} catch (Exception e) {
			return str;
		}
	}
}
