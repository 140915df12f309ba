/*
 * Formats only code 5001, using arg1 and arg2; any other code returns "", and arg3 and arg4 are
 * never read.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.library.PageNameFormatter;

/**
 * Events 5000 to 5999: of these the SDK commits the weibo share (5001).
 */
class ErrorEventFormatter {
	static String format(int event, String pageName, String arg1, String arg2,
			String arg3, String arg4) {
		String str = "";
		switch (event) {
		case 5001:
			str = String.format("(WEIBO_SHARE){Page:%s,WeiboId:%s,Via:%s",
					PageNameFormatter.format(pageName), arg1, arg2);
			break;
		}
		return str;
	}
}
