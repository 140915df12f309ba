/*
 * Static string checks. The private constructor keeps the class from being instantiated.
 */
package com.taobao.mtop.components.util;

/**
 * 字符串工具
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * null或空串返回true
	 */
	public static boolean isEmpty(String str) {
		// A string of only spaces has a non-zero length, so it does not count as empty.
		return str == null || str.length() == 0;
	}
}
