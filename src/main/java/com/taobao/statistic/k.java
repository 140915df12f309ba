/*
 * One static method that passes all six arguments, unchanged and in order, to the inherited
 * enableRestartOnCrash and returns nothing.
 */
package com.taobao.statistic;

import android.app.Activity;

/**
 * The crash handler switch under the name the app calls; it is CrashRestarter.
 */
public class k extends CrashRestarter {

    public static void a(Activity activity, v callback, int restartDelay, int restartAlarmDelay, String message,
            int maxRestartCount) {
        enableRestartOnCrash(activity, callback, restartDelay, restartAlarmDelay, message, maxRestartCount);
    }
}
