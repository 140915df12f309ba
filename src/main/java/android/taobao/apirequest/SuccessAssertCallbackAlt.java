package android.taobao.apirequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * Second test callback that asserts the result succeeded.
 */
class SuccessAssertCallbackAlt implements ResultCallback {
    final ApiRequestMgrTestCase testCase;
    SuccessAssertCallbackAlt (ApiRequestMgrTestCase testCase) { this.testCase = testCase; }

	private ApiResult result;
	private final CountDownLatch arrived = new CountDownLatch(1);

	@Override
	public void onDataArrive(ApiResult result) {
		this.result = result;
		arrived.countDown();
	}

	/**
	 * Called by the test on its own thread, since an assertion on the callback's thread fails no
	 * test.
	 */
	void assertSuccess() throws InterruptedException {
		Assert.assertTrue(arrived.await(60, TimeUnit.SECONDS));
		Assert.assertTrue(result.isSuccess());
	}

	@Override
	public void onProgress(String commandStr, int percent, int idx_task) {
	}
}
