/*
 * One static method that splits a query string into a map. It keeps no state.
 */
package com.taobao.shopstreet.util;

import java.util.HashMap;

/**
 * Reads the extInfo that a shared message brings back from WeChat: the query part of the shared
 * link, "key=value" pairs joined by "&" (shareType, infoId, userId, albumId, activityId).
 */
public class ExtInfoParser {
	private ExtInfoParser() {
	}

	/** The pairs of extInfo, or null when there is none. Text up to a "?" is skipped. */
	public static HashMap<String, String> parse(String extInfo) {
		if (extInfo == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// With no ? present, indexOf gives -1 and the whole text is read. For example, a=1&b=2
		// maps a to 1 and b to 2.
		String query = extInfo.substring(extInfo.indexOf('?') + 1);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no = or a leading = are dropped, and a=1=2 keeps 1=2 as the value. A
			// later duplicate key replaces the earlier one.
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
