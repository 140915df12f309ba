/*
 * Logs every arriving result code, plus an error line for any unsuccessful result, and does
 * nothing at all on progress updates.
 */
package android.taobao.apirequest;

import android.taobao.util.TaoLog;

class LoggingCallbackAlt implements ResultCallback {
    final ApiRequestMgrTestCase testCase;
    LoggingCallbackAlt (ApiRequestMgrTestCase testCase) { this.testCase = testCase; }

	@Override
	public void onDataArrive(ApiResult result) {
		TaoLog.Logv("TaoSdk.EndUT","执行结果："+result.resultCode);
		if(!result.isSuccess()) 
			TaoLog.Loge("TaoSdk.EndUT","下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
	}
	@Override
	public void onProgress(String commandStr, int percent, int idx_task) {
	}
}
