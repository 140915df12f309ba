/*
 * Hashes a stream's contents by reading it to its end; read errors propagate as IOException.
 */
package android.taobao.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 digests as lower-case hex, handed on to commons-codec.
 */
public class DigestUtil {

	public static String digest(InputStream in) throws IOException {
		return DigestUtils.md5Hex(in);
	}
}
