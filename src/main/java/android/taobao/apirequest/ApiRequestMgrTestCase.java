/*
 * Instrumentation tests that drive the ApiRequestMgr singleton through its asynchronous, download
 * and synchronous entry points against network addresses. The test object itself is the
 * ResultCallback for testAsyncConnect and is passed into each request and callback helper. Most
 * download tests fail only on a FileNotFoundException from downloadFile, or when a helper's
 * assertSuccess fails. The synchronous tests check the returned value directly.
 */
package android.taobao.apirequest;

import android.taobao.util.TaoLog;
import android.test.InstrumentationTestCase;

import java.io.FileNotFoundException;

public class ApiRequestMgrTestCase extends InstrumentationTestCase implements ResultCallback {

    static String syscheckUrl = "http://m.shop.example/syscheck.htm?v=*&ttid=YOUR_TTID&clt_act=startup1&imsi=YOUR_IMSI&clt_pmodel=HTC%20Desire&imei=YOUR_IMEI";

    @Override
    public void onDataArrive(ApiResult result) {
	// The cast throws ClassCastException if a result arrives whose bytedata is not a byte array;
	// the bytes are otherwise not inspected.
	byte[] bytedata = (byte[]) result.bytedata;
    }

    @Override
    public void onProgress(String url, int pos, int total) {
	TaoLog.Logd("ApiRequestMgrTestCase", "image onProgress:" + pos + "/" + total);
    }

    @Override
    protected void setUp() throws Exception {
	super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
	super.tearDown();
    }

    public void testAsyncConnect() {

	// No assertion follows, so this test fails only if asyncConnect itself throws; any result
	// reaches this object through its ResultCallback methods.
	ApiRequestMgr.getInstance().asyncConnect(
		"http://img04.shopcdn.example/tps/i4/T1DZ_XXeBlXXaZVCTS-300-100.png", this);

    }

    /**
     * A FileNotFoundException from downloadFile or a failed download fails the test.
     */
    public void testDownload1() throws InterruptedException {
	SuccessAssertCallback callback = new SuccessAssertCallback(this);
	try {
	    ApiRequestMgr.getInstance().downloadFile("http://m.shop.example",
		    callback, "/sdcard/shop1.html");
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    fail();
	}
	callback.assertSuccess();
    }

    public void testDownload2() throws InterruptedException {
	// Same flow and target path as testDownload1, differing only in the callback class.
	SuccessAssertCallbackAlt callback = new SuccessAssertCallbackAlt(this);
	try {
	    ApiRequestMgr.getInstance().downloadFile("http://m.shop.example",
		    callback, "/sdcard/shop1.html");
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    fail();
	}
	callback.assertSuccess();
    }

    public void testDownload3() {
	try {
	    // 下载一个大的文档然后Cancle下载
	    ApiID apiId = ApiRequestMgr
		    .getInstance()
		    .downloadFile(
			    "http://downloads.sourceforge.net/project/vistumbler/Vistumbler%20MDB/Vistumbler%20v10/Vistumbler_v10-2.exe?r=http%3A%2F%2Fsourceforge.net%2F&ts=1337145727&use_mirror=nchc",
			    new LoggingCallback(this), "/sdcard/setup2.exe");
	    // Gives the download one second to start before cancelling it through the ApiID that
	    // downloadFile returned.
	    Thread.sleep(1000);
	    ApiRequestMgr.getInstance().cancelConnect(apiId);
	    // Restarts the same download to the same path after the cancel; its ApiID is not kept, so
	    // the test never cancels this second transfer.
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile(
			    "http://downloads.sourceforge.net/project/vistumbler/Vistumbler%20MDB/Vistumbler%20v10/Vistumbler_v10-2.exe?r=http%3A%2F%2Fsourceforge.net%2F&ts=1337145727&use_mirror=nchc",
			    new LoggingCallback(this), "/sdcard/setup2.exe");
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    fail();
	} catch (InterruptedException e) {
	    // An interrupted sleep is only printed, not failed, unlike a FileNotFoundException.
	    e.printStackTrace();
	}
    }

    public void testDownload4() {
	try {
	    // Nothing is awaited after submission, so only a FileNotFoundException thrown by
	    // downloadFile can fail this test.
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new LoggingCallbackAlt(this), "/sdcard/T1Q2zXXcxoXXXXXXXX.apk");
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    fail();
	}
    }

    public void testDownload5() {
	// Submits eleven downloads of one address back to back, each to its own numbered file with a
	// callback tagged by the matching number.
	try {
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 1), "/sdcard/1.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 2), "/sdcard/2.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 3), "/sdcard/3.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 4), "/sdcard/4.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 5), "/sdcard/5.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 6), "/sdcard/6.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 7), "/sdcard/7.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 8), "/sdcard/8.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 9), "/sdcard/9.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 10), "/sdcard/10.apk");
	    ApiRequestMgr
		    .getInstance()
		    .downloadFile("http://img01.shopcdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",
			    new IndexedLoggingCallback(this, 11), "/sdcard/11.apk");
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    fail();
	}
    }

    public void testsyncConnect1() {
	ApiResult result = ApiRequestMgr.getInstance().syncConnect(
		"http://img04.shopcdn.example/tps/i4/T1DZ_XXeBlXXaZVCTS-300-100.png");

	assertTrue(result.isSuccess());
	// Success is required, but the length check runs only when bytedata is non-null, so a
	// successful result without bytes still passes.
	if (result.bytedata != null) {
	    assertTrue(((byte[]) result.bytedata).length == 19901);
	}
    }

    public void testsyncConnectConnectorHelper() {

	ApiProperty prop = new ApiProperty();
	// The log lines before and after the call mark when syncConnect is entered and when it
	// returns.
	prop.setPriority(1);

	TaoLog.Logv("TaoSdk.StartUT", "high priority call syncConnect");
	Object result = ApiRequestMgr.getInstance().syncConnect(new StringApiRequest(this), prop);

	TaoLog.Logv("TaoSdk.StartUT", "high priority syncConnect return");
	// Any non-String result, null included, fails; a String must match the exact text including
	// its carriage returns and line feed.
	if (result instanceof String) {
	    assertTrue(((String) result).compareTo("\r\nsuccess\r") == 0);
	} else {
	    fail();
	}
    }

    public void testsyncConnectConnectorHelper2() {
	ApiProperty prop = new ApiProperty();
	// Same check as the previous test, but with StringApiRequestAlt at priority 2.
	prop.setPriority(2);

	TaoLog.Logv("TaoSdk.StartUT", "low priority call syncConnect");
	Object result = ApiRequestMgr.getInstance().syncConnect(new StringApiRequestAlt(this),
		prop);

	TaoLog.Logv("TaoSdk.StartUT", "low prioirity syncConnect return");
	if (result instanceof String) {
	    assertTrue(((String) result).compareTo("\r\nsuccess\r") == 0);
	} else {
	    fail();
	}
    }

    public void testsyncConnectLowPriority() {

	ApiProperty prop = new ApiProperty();
	// Repeats testsyncConnect1 through the overload that takes an ApiProperty, at priority 2.
	prop.setPriority(2);

	ApiResult result = ApiRequestMgr.getInstance().syncConnect(
		"http://img04.shopcdn.example/tps/i4/T1DZ_XXeBlXXaZVCTS-300-100.png", prop);

	assertTrue(result.isSuccess());
	if (result.bytedata != null) {
	    assertTrue(((byte[]) result.bytedata).length == 19901);
	}
    }

}
