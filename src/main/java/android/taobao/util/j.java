/*
 * Returns its argument unchanged, so null stays null.
 */
package android.taobao.util;

/**
 * Applied to each string the server returns; plain strings come back unchanged.
 */
public class j {
	public static String a(String str) {
		return str;
	}
}
