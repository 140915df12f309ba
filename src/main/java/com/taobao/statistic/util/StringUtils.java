/*
 * Null-tolerant string helpers: emptiness counts null, and null prints as "".
 */
package com.taobao.statistic.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null gives "", anything else its string form.
     */
    public static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The same as valueOf.
     */
    public static String stringify(Object value) {
        return valueOf(value);
    }
}
