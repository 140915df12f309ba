/*
 * Asks the system ActivityManager what is in front. getTopActivity requests at most one running
 * task and returns that task's top activity. isInBackground scans the running processes for one
 * named exactly like this app's package and checks its importance. With a null context or a null
 * list from the system, getTopActivity returns null and isInBackground reports background.
 */
package com.taobao.statistic.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ActivityUtils {
	/**
	 * 得到最前台的Activity.
	 * @return  ComponentName 如果找不到则返回null
	 */
	public static ComponentName getTopActivity(Context context) {
		if (context == null) {
			return null;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			// getRunningTasks lists the most recent task first, so with a limit of 1, index 0 is
			// the front task.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0) {
				return tasks.get(0).topActivity;
			}
		}
		return null;
	}
	
	/**
	 * 判断应用是否在后台.
	 */
	public static boolean isInBackground(Context context) {
		if (context == null) {
			return true;
		}
		// Starts as true (in background). It turns false only when a process whose name equals the
		// package name has foreground importance. If no such process is listed, the result stays
		// true.
		boolean running = true;
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);;
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
			if(processList == null){
				return true;
			}
			for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = processList.iterator(); iterator.hasNext();) {
				ActivityManager.RunningAppProcessInfo info = iterator.next();
				if (info.processName.equals(packageName)) {
					if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						running = false;
					}
				}
			}
		}
		
		return running;
	}

}
