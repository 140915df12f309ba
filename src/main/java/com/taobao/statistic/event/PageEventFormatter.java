/*
 * Switches on the code to one template each; unlisted codes return "". The page, and for 2001 the
 * previous page in arg1, are shortened by PageNameFormatter. Durations and traffic are printed as
 * given, with ms or B appended.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.library.PageNameFormatter;

/**
 * Page events 2001 to 2004 and control events 2101 to 2103.
 */
class PageEventFormatter {
	static String format(int event, String pageName, String arg1, String arg2,
			String arg3, String arg4) {
		String str = "";
		switch (event) {
		case 2001:
			str = String.format("(PAGE_ENTER){Page:%s,From:%s,Control:%s",
					PageNameFormatter.format(pageName), PageNameFormatter.format(arg1), arg2);
			break;
		case 2002:
			str = String.format("(PAGE_LEAVE){Page:%s,Duration:%sms,Traffic:%sB",
					PageNameFormatter.format(pageName), arg1, arg2);
			break;
		case 2003:
			// Example: arg1 "3500" and arg2 "800" print Page:3500ms,Control:800ms after the page
			// name.
			str = String.format("(PAGE_DURATION){Page:%s,Page:%sms,Control:%sms",
					PageNameFormatter.format(pageName), arg1, arg2);
			break;
		case 2004:
			str = String.format("(CONTROL_DURATION){Page:%s,Duration:%sms",
					PageNameFormatter.format(pageName), arg1);
			break;
		case 2101:
			str = String.format("(CTRL_CLICKED){Page:%s,Control:%s",
					PageNameFormatter.format(pageName), arg1);
			break;
		case 2102:
			// The count comes from arg3; arg2 is not used here.
			str = String.format("(CTRL_COUNT){Page:%s,Control:%s,Count:%s",
					PageNameFormatter.format(pageName), arg1, arg3);
			break;
		case 2103:
			str = String.format("(CTRL_UPDATE){Page:%s,Control:%s",
					PageNameFormatter.format(pageName), arg1);
			break;
		}
		return str;
	}
}
