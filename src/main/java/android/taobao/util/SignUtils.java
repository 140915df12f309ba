package android.taobao.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SignUtils {
	/** MD5 (lower-case hex) of the UTF-8 bytes of str. */
	public static String sign(String str) {
		try {
			return DigestUtil.digest(new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8)));
		} catch (IOException e) {
			return null;
		}
	}
}
