package android.taobao.apirequest;

import junit.framework.Assert;

/**
 * Test callback that fails the test unless the result is a success.
 */
class SuccessAssertCallback implements ResultCallback {
    final ApiRequestMgrTestCase testCase;
    SuccessAssertCallback (ApiRequestMgrTestCase testCase) { this.testCase = testCase; }
    
	@Override
	public void onDataArrive(ApiResult result) {
		Assert.assertTrue(result.isSuccess());
	}

	@Override
	public void onProgress(String commandStr, int percent, int idx_task) {
	}
}
