/*
 * All arguments are ignored, and the result is always the empty string.
 */
package com.taobao.statistic.event;

/**
 * Events 3000 to 3999: the SDK commits none of them, so nothing is formatted.
 */
class ControlEventFormatter {
	static String format(int event, String pageName, String arg1, String arg2,
			String arg3, String arg4) {
		return "";
	}
}
