/*
 * Switches on the event code to one labeled template per code; codes outside 4002 to 4008 return
 * "". The page name is shortened by PageNameFormatter, while the arguments are inserted as given,
 * so a null prints as "null".
 */
package com.taobao.statistic.event;

import com.taobao.statistic.library.PageNameFormatter;

/**
 * Events 4002 to 4008: push messages, searches, web pages, traffic and downloads.
 */
class NetworkEventFormatter {
	static String format(int event, String pageName, String arg1, String arg2,
			String arg3, String arg4) {
		String str = "";
		switch (event) {
		case 4002:
			str = String.format("(PUSH_ARRIVE){Page:%s,Push:%s", PageNameFormatter.format(pageName), arg1);
			break;
		case 4003:
			str = String.format("(PUSH_DISPLAY){Page:%s,Push:%s", PageNameFormatter.format(pageName), arg1);
			break;
		case 4004:
			str = String.format("(PUSH_VIEW){Page:%s,Push:%s", PageNameFormatter.format(pageName), arg1);
			break;
		case 4005:
			str = String.format("(SEARCH){Page:%s,Category:%s,Keyword:%s",
					PageNameFormatter.format(pageName), arg1, arg2);
			break;
		case 4006:
			str = String.format("(WEB_PAGE){Page:%s,Url:%s,From:%s",
					PageNameFormatter.format(pageName), arg1, arg2);
			break;
		case 4007:
			// Sizes are inserted as given with B appended, so an arg1 of "2048" prints as
			// Total:2048B.
			str = String.format("(TRAFFIC){Page:%s,Total:%sB,Mobile:%sB,Wifi:%sB",
					PageNameFormatter.format(pageName), arg1, arg2, arg3);
			break;
		case 4008:
			str = String.format("(DOWNLOAD){Page:%s,Item:%s,First:%s,Second:%s",
					PageNameFormatter.format(pageName), arg1, arg2, arg3);
			break;
		}
		return str;
	}
}
