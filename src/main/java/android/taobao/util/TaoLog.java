package android.taobao.util;

import android.util.Log;

/**
 * Log wrapper over android.util.Log with one switch for the whole SDK.
 */
public class TaoLog {

	/** When false nothing is logged. */
	public static boolean isLogEnable = true;

	public static void Logd(String tag, String msg) {
		if (isLogEnable)
			Log.d(tag, String.valueOf(msg));
	}

	public static void Logi(String tag, String msg) {
		if (isLogEnable)
			Log.i(tag, String.valueOf(msg));
	}

	public static void Logv(String tag, String msg) {
		if (isLogEnable)
			Log.v(tag, String.valueOf(msg));
	}

	public static void Logw(String tag, String msg) {
		if (isLogEnable)
			Log.w(tag, String.valueOf(msg));
	}

	public static void Loge(String tag, String msg) {
		if (isLogEnable)
			Log.e(tag, String.valueOf(msg));
	}
}
