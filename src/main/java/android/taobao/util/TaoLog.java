/*
 * Each method forwards to android.util.Log at its level; String.valueOf turns a null message into
 * the text "null" before it reaches Log.
 */
package android.taobao.util;

import android.util.Log;

/**
 * Log wrapper over android.util.Log for the whole SDK.
 */
public class TaoLog {

	public static void Logd(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void Logi(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void Logv(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void Logw(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void Loge(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
