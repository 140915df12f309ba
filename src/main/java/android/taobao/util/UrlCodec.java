/*
 * URLDecoder also turns '+' into a space; a null str throws inside and comes back as null.
 */
package android.taobao.util;

import java.net.URLDecoder;

public class UrlCodec {
	/** URL-decodes str; on a bad charset or escape str comes back as it is. */
	public static String decode(String str, String charset) {
		try {
			return URLDecoder.decode(str, charset);
		} catch (Exception e) {
			return str;
		}
	}
}
