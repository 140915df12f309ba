/*
 * Keeps at most one progress dialog on screen. showProgress closes any dialog already shown and
 * then shows a new one that cannot be cancelled; dismissProgress closes it. Both use the same
 * lock, and because Java monitors are reentrant, showProgress can call dismissProgress while
 * holding it.
 */
package com.taobao.shopstreet.c;

import android.app.ProgressDialog;
import android.content.Context;

/** 进度框帮助类
 * <p/>
 * 提供同时只显示一个进度框
 */
public class ProgressDialogHelper {
	/** 当前正在显示的进度框
	 */
	private static ProgressDialog dialog = null;
	
	/** 同步锁
	 */
	private static Object lock = new Object();
	
	/** 是否正在显示进度框
	 */
	private static boolean showing = false;
	
	/** 关闭进度
	 */
	public final static void dismissProgress() {
		synchronized (lock) {
			// Returns at once when nothing is showing, so a repeated call does nothing.
			if (!showing)
				return;
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
				showing = false;
			}
		}
	}
	
	/** 显示进度内容
	 * @param context
	 * @param resId 提示文字资源ID
	 */
	public final static void showProgress(Context context, int resId) {
		synchronized (lock) {
			if (showing) {
				if (dialog != null) {
					dismissProgress();
				}
			}
			
			showing = true;
			dialog = ProgressDialog.show(context, null, context.getText(resId), true, false, new NoopCancelListener());
			dialog.show();
		}
	}
}
