package android.taobao.common;

import android.taobao.chardet.StringUtils;

/**
 * String check under its short name (the class "a" of this package; a package "a" sits beside it).
 */
public class a_2 {
	/** True when str is null or empty. */
	public static boolean a(String str) {
		return StringUtils.isEmpty(str);
	}
}
