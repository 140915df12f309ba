package android.taobao.util;

/**
 * URL encoding under its short name; the same as UrlCoder.encode.
 */
public class h {
	public static String a(String str, String charset) {
		return UrlCoder.encode(str, charset);
	}
}
