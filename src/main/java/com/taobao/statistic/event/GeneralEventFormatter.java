/*
 * Maps codes 1 and 2 to labeled text built from the page and the arguments. Code 2 adds arg3 as
 * its count, other codes in the range return "", and arg4 is never read.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.library.PageNameFormatter;

/**
 * Events 0 to 999: crashes (1) and caught exceptions (2), each keyed by the MD5 of its stack.
 */
class GeneralEventFormatter {
	static String format(int event, String pageName, String arg1, String arg2,
			String arg3, String arg4) {
		String str = "";
		switch (event) {
		case 1:
			str = String.format("(CRASH){Page:%s,Md5:%s,Exception:%s",
					PageNameFormatter.format(pageName), arg1, arg2);
			break;
		case 2:
			str = String.format("(CAUGHT_EXCEPTION){Page:%s,Md5:%s,Exception:%s,Count:%s",
					PageNameFormatter.format(pageName), arg1, arg2, arg3);
			break;
		}
		return str;
	}
}
