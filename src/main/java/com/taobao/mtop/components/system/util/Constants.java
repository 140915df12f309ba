/*
 * Holds the shared screen density and the hooks that every component screen calls when it resumes
 * or is destroyed.
 */
package com.taobao.mtop.components.system.util;

import android.app.Activity;
import android.os.Build;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.data.MyDbHelper;

/**
 * 组件界面共用的常量及每个组件界面在生命周期中的调用
 */
public class Constants {
	/**
	 * Display density of the screen, set when a component screen resumes.
	 */
	public static float screen_density = 1.0f;

	/**
	 * Lenovo LePhone devices.
	 */
	public static boolean isLephoen(TBSessionData session) {
		// Lowercasing first lets any case of the model name match. A null model gives false.
		return Build.MODEL != null && Build.MODEL.toLowerCase().contains("lephone");
	}

	public static void onAllActivityResume(TBSessionData session, Activity activity) {
		// Each resume overwrites the value, so it always reflects the screen resumed most
		// recently. Before any resume it stays 1.0.
		screen_density = activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * A component screen that closes releases the component database it opened.
	 */
	public static void onAllActivityDestroy(TBSessionData session, Activity activity, int resultCode) {
		MyDbHelper.destory();
	}
}
