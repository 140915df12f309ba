/*
 * Maps system event ids 1001 to 1010 to labelled text fragments for EventLogParser. Any other id
 * returns an empty string, which the parser replaces with its NoMatch text. Each fragment starts
 * with "(" and leaves "{" unclosed, because the caller appends the Kvs field and the closing
 * brace.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.library.PageNameFormatter;

class SysEventFormatter {
	/**
	 * 系统事件
	 */
	static String format(int event, String pageName, String arg1, String arg2,
			String arg3, String arg4) {
		String str = "";
		switch (event) {
		case 1001:
			str = String.format("(SYS_INSTALLED){Page:%s",
					PageNameFormatter.format(pageName));
			break;
		case 1002:
			str = String.format("(SYS_FIRST_START){Page:%s",
					PageNameFormatter.format(pageName));
			break;
		case 1003:
			str = String
					.format("(SYS_START){Page:%s", PageNameFormatter.format(pageName));
			break;
		case 1004:
			str = String.format("(SYS_END){Page:%s",
					PageNameFormatter.format(pageName));
			break;
		case 1005:
			str = String.format("(SYS_LOCATION){Page:%s",
					PageNameFormatter.format(pageName));
			break;
		case 1006:
			// Only arg1 is used in this class, shown here as the user nick. arg2, arg3 and arg4
			// are ignored by every case.
			str = String.format("(SYS_REGISTER){Page:%s,UserNick:%s",
					PageNameFormatter.format(pageName), arg1);
			break;
		case 1007:
			str = String.format("(SYS_LOGIN_IN){Page:%s,UserNick:%s",
					PageNameFormatter.format(pageName), arg1);
			break;
		case 1008:
			str = String.format("(SYS_LOGIN_OUT){Page:%s,,UserNick:%s",
					PageNameFormatter.format(pageName), arg1);
			break;
		case 1009:
			// Cases 1009 and 1010 print pageName as received, without PageNameFormatter.
			str = String.format("(SYS_FROM_BACKGROUND){Page:%s", pageName);
			break;
		case 1010:
			// arg1 gets an "ms" suffix, so arg1 "3200" gives "Resident:3200ms".
			str = String.format("(SYS_TO_BACKGROUND){Page:%s,Resident:%sms",
					pageName, arg1);
			break;
		}
		return str;

	}
}
