package android.taobao.apirequest;

import junit.framework.Assert;

/**
 * Second test callback that asserts the result succeeded.
 */
class SuccessAssertCallbackAlt implements ResultCallback {
    final ApiRequestMgrTestCase testCase;
    SuccessAssertCallbackAlt (ApiRequestMgrTestCase testCase) { this.testCase = testCase; }

	@Override
	public void onDataArrive(ApiResult result) {
		Assert.assertTrue(result.isSuccess());
	}

	@Override
	public void onProgress(String commandStr, int percent, int idx_task) {
	}
}
