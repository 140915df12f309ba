/*
 * Hashes a string through commons-codec, adding no key or salt.
 */
package android.taobao.util;

import org.apache.commons.codec.digest.DigestUtils;

public class SignUtils {
	/** MD5 (lower-case hex) of the UTF-8 bytes of str. */
	public static String sign(String str) {
		return DigestUtils.md5Hex(str);
	}
}
