/*
 * Chooses the label by event code alone: 20003 gets PAGE_CONTENT_CHANGE and every other code gets
 * CUSTOM; arg4 is never read.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.library.PageNameFormatter;

/**
 * The app's own events (codes 20000 to 100999), such as a page content change (20003).
 */
class CustomEventFormatter {
	static String format(int event, String pageName, String arg1, String arg2,
			String arg3, String arg4) {
		if (event == 20003) {
			// Null arguments are printed as the text "null".
			return String.format("(PAGE_CONTENT_CHANGE){Page:%s,arg1:%s,arg2:%s,arg3:%s",
					PageNameFormatter.format(pageName), arg1, arg2, arg3);
		}
		return String.format("(CUSTOM){Page:%s,arg1:%s,arg2:%s,arg3:%s",
				PageNameFormatter.format(pageName), arg1, arg2, arg3);
	}
}
