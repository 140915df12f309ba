/*
 * A result callback that logs each completion and each progress update, tagged with the task index
 * given at construction, and logs an extra error line when a result is not a success.
 */
package android.taobao.apirequest;

import android.taobao.util.TaoLog;

class IndexedLoggingCallback implements ResultCallback {
    final ApiRequestMgrTestCase testCase;
	int i = 0;
	
    IndexedLoggingCallback (ApiRequestMgrTestCase testCase, int idx) { this.testCase = testCase; i = idx; }

	@Override
	public void onDataArrive(ApiResult result) {
		TaoLog.Logv("TaoSdk.EndUT","第"+i+"个执行完成："+result.resultCode);	
		if(!result.isSuccess())
			TaoLog.Loge("TaoSdk.EndUT","下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
	}

	@Override
	public void onProgress(String commandStr, int percent, int idx_task) {
		// The value logged is percent*100/idx_task, so percent 30 with idx_task 60 logs 50; an
		// idx_task of zero throws ArithmeticException.
		TaoLog.Logv("TaoSdk.EndUT","第"+i+"个下载进度 "+percent*100/idx_task);
	}
}
