/*
 * Checks the crash-restart settings and hands them to Statistics.initCrashHandler; a null activity
 * or a negative crash count only logs a warning and sets nothing up.
 */
package com.taobao.statistic;

import android.app.Activity;

public class CrashRestarter {
	
	public static void enableRestartOnCrash(Activity activity, Callback restartActivitys, 
			int crashCountToStopStart, int currentCrashCount, String item, int waitInterval) {
        if (activity == null || crashCountToStopStart < 0 || currentCrashCount < 0) {
            Logger.warn("TurnCrashHandlerWithRestart", "False");
            return;
        }
		Statistics.getInstance().initCrashHandler(activity, restartActivitys, crashCountToStopStart, currentCrashCount, item, waitInterval);
	}
}
