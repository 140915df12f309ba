/*
 * Static wrapper over android.util.Log that prints only while the debug switch, off by default, is
 * on.
 */
package com.taobao.statistic.library;

import android.util.Log;

/**
 * 日志统计
 */
public class Logger {

	private static boolean debugEnabled = false;

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	protected static void log(int level, String tag, String msg) {
		// 根据调试开关和日志级别，判断是否需要输出（级别 1~5 依次为 v/d/i/w/e）
		if (isDebugEnabled() && level >= 1) {
			// Levels outside 1 to 5 match no case and print nothing.
			switch (level) {
			case 1:
				Log.v(tag, msg);
				break;
			case 2:
				Log.d(tag, msg);
				break;
			case 3:
				Log.i(tag, msg);
				break;
			case 4:
				Log.w(tag, msg);
				break;
			case 5:
				Log.e(tag, msg);
				break;
			}
		}
	}

	/**
	 * Logs at level 3, so nothing appears until setDebugEnabled(true) has been called.
	 */
	public static void info(String tag, String msg) {
		log(3, tag, msg);
	}

	/**
	 * 设置调试开关
	 */
	public static void setDebugEnabled(boolean debugEnabled) {
		Logger.debugEnabled = debugEnabled;
	}

}
