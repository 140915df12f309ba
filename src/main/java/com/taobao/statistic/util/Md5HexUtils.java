/*
 * Computes MD5 digests and renders them as uppercase hex. md5HexOfString encodes the string as
 * UTF-8 and passes it to md5HexOfBytes. That method calls md5Bytes and then toHexString. For empty
 * input or a failed digest, a fixed string of 16 '0' characters is returned instead of the usual
 * 32 hex characters.
 */
package com.taobao.statistic.util;

import com.taobao.statistic.ExceptionReporter;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5HexUtils {

	/**
	 * Index 0 to 15 gives the uppercase hex digit for that nibble value.
	 */
	public static char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String md5HexOfString(String s) {
		String md5Str = "0000000000000000";
		if(!StringUtils.isEmpty(s)){
			byte[] data = null;
			try {
				data = s.getBytes("UTF-8");
				md5Str = md5HexOfBytes(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

				ExceptionReporter.reportException(e);
			}
			
		}
		return md5Str;
	}

	public static String toHexString(byte[] raw) {
		StringBuilder sb = new StringBuilder(raw.length * 2);
		for (int i = 0; i < raw.length; i++) {
			// The high nibble comes first, so the byte 0x3C gives '3' then 'C'. Masking with 0xf0
			// before the shift keeps a negative byte's sign extension out of the index.
			sb.append(HEX_CHARS[(raw[i] & 0xf0) >>> 4]);
			sb.append(HEX_CHARS[raw[i] & 0x0f]);
		}

		return sb.toString();
	}

	public static byte[] md5Bytes(byte[] data) {
		byte[] res = null;
		if (null != data) {
			try {
				MessageDigest md;
				md = MessageDigest.getInstance("MD5");
				md.update(data);
				res = md.digest();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();

				ExceptionReporter.reportException(e);
			}

		}
		return res;
	}

	public static String md5HexOfBytes(byte[] bytes) {
		String reStr = "0000000000000000";
		byte[] res = md5Bytes(bytes);
		if(null != res){
			reStr = toHexString(res);
		}
		return reStr;
	}

}
