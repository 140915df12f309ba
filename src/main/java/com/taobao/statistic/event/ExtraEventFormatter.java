/*
 * Its empty result makes EventLogParser print its NoMatch text for these ids.
 */
package com.taobao.statistic.event;

/**
 * 超大事件码(事件码/1000 大于 100)的格式化, 目前不输出任何内容
 */
class ExtraEventFormatter {
    static String format(int event, String pageName, String arg1, String arg2,
			String arg3, String arg4) {
		String str = "";
		return str;
	}
}
