/*
 * Inserts a prefix right after every "url(" in a CSS string, and returns null if anything throws.
 */
package com.taobao.tao.nativeWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CssUrlRewriter {
	public String insertIntoUrls(String origin, String prefix) {
		try {
			Pattern p = Pattern.compile("url\\(");
			Matcher m = p.matcher(origin); // 获得匹配器对象
			StringBuffer sb = new StringBuffer(origin);

			int offset = 0;
			while (m.find()) {
				// The matcher scans the unchanged origin while sb grows, so each earlier insert
				// shifts later positions by prefix.length(); e.g. with prefix "p/" and match ends
				// 4 and 20, inserts land at 4 and 22.
				sb.insert(m.end() + offset, prefix);
				offset += prefix.length();
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
