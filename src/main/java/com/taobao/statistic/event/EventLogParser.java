/*
 * Turns one raw event log line into readable text. parseLine splits the line on "||" and takes the
 * page, event id, three arguments and a trailing key-value field by position. It hands them to
 * formatEvent, which picks a formatter by the id's thousands group. When that formatter yields an
 * empty string, formatEvent uses a NoMatch text instead. It then closes the text with the Kvs
 * field. The static verbose flag, set by enableVerbose, changes that last step for every later
 * call.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.library.PageNameFormatter;
import com.taobao.statistic.util.StringUtils;

public class EventLogParser {
	
	/**
	 * Shared by all callers. Only enableVerbose writes it, and nothing here resets it to false.
	 */
	private static boolean verbose = false;

	/**
	 * 格式化事件数据
	 * 
	 * @return 输入为空时返回 null
	 */
	public static String parseLine(String line) {

		if (StringUtils.isEmpty(line)) {
			return null;
		}

		// The limit of 8 keeps any further "||" inside the last field, so the key-value part is
		// never cut. Segments 0 and 1 are not read. For "a||b||Home||1003" the length is 4, so the
		// three args and kvs all become "-".
		String[] segments = line.split("\\|\\|", 8);

		// Each guard checks that the index it reads exists, otherwise "-" is used.
		String page = segments.length > 2 ? PageNameFormatter.format(segments[2]) : "-";
		String eventId = segments.length > 3 ? segments[3] : "-";
		String arg1 = segments.length > 4 ? segments[4] : "-";
		String arg2 = segments.length > 5 ? segments[5] : "-";
		String arg3 = segments.length > 6 ? segments[6] : "-";
		String kvs = segments.length > 7 ? segments[7] : "-";

		return formatEvent(page, eventId, arg1, arg2, arg3, kvs);

	}
	
	/**
	 * 开启调试模式, 会显示事件编号等信息
	 */
	public static void enableVerbose() {
		verbose = true;
	}

	/**
	 * 日志格式化，事件码在这里要对应上其含义
	 */
	private static String formatEvent(String page, String eventId, String arg1,
			String arg2, String arg3, String kvs) {

		String event = "";
		int eventInt;
		try {
			eventInt = Integer.parseInt(eventId);
		} catch (NumberFormatException e) {
			// The "-" of a short line, or any non-numeric id, matches no formatter.
			eventInt = -1;
		}
		// 事件码按千位分组
		int eventGroup = eventInt / 1000;
		// Integer division truncates toward zero. So 2005 gives group 2, 999 gives 0, and the -1
		// fallback also gives 0. Groups 6 to 19 and ids of -1000 or less hit no case, so event
		// stays "" and falls to NoMatch.
		switch (eventGroup) {
		case 0:
			event = GeneralEventFormatter.format(eventInt, page, arg1, arg2,
					arg3, kvs);
			break;
		case 1:
			event = SysEventFormatter
					.format(eventInt, page, arg1, arg2, arg3, kvs);
			break;
		case 2:
			event = PageEventFormatter.format(eventInt, page, arg1, arg2, arg3,
					kvs);
			break;
		case 3:
			event = ControlEventFormatter.format(eventInt, page, arg1, arg2,
					arg3, kvs);
			break;
		case 4:
			event = NetworkEventFormatter.format(eventInt, page, arg1, arg2,
					arg3, kvs);
			break;
		case 5:
			event = ErrorEventFormatter.format(eventInt, page, arg1, arg2, arg3,
					kvs);
			break;
		}

		// 自定义事件
		if (eventGroup >= 20 && eventGroup <= 100) {
			// Groups 20 to 100 cover ids 20000 to 100999. No switch case handles them, so this
			// branch never overwrites a switch result.
			event = CustomEventFormatter.format(eventInt, page, arg1, arg2,
					arg3, kvs);
		}
		// 超大笔自定义事件
		else if (eventGroup > 100) {
			event = ExtraEventFormatter.format(eventInt, page, arg1, arg2,
					arg3, kvs);
		}

		if (StringUtils.isEmpty(event)) {
			// Every formatter's text opens with "(" and leaves "{" unclosed. The fallback keeps
			// that shape so both returns below can append the closing brace.
			event = String.format("(NoMatch){Page:%s,arg1:%s,arg2:%s,arg3:%s",
					PageNameFormatter.format(page), arg1, arg2, arg3);
		}
		
		if (!verbose) {
			return String.format("%s,Kvs:%s}", event, kvs);
		}
		else
		{
			// The leading "(" is dropped and replaced by the numeric id. For example,
			// "(SYS_START){Page:Home" with id 1003 and kvs "-" becomes
			// "(1003:SYS_START){Page:Home,Kvs:-}".
			return String.format("(%s:%s,Kvs:%s}", eventInt, event.substring(1), kvs);
		}

	}

}
