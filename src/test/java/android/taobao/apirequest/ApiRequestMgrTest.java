/*
 * Exercises the ApiRequestMgr singleton against a LocalServer made fresh for each test. setUp
 * initialises the manager with the Robolectric application, and tearDown destroys it before
 * stopping the server, so every test runs on an initialised manager. Requests go out in three
 * ways: synchronously by URL, synchronously through a SyncRequest whose parser turns the body into
 * an ApiResponse, and as asynchronous or download calls. Those last ones report through the
 * latch-backed Callback.
 */
package android.taobao.apirequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.taobao.LocalServer;
import android.taobao.connector.ApiRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestMgrTest {

	private LocalServer server;
	/**
	 * The manager is one shared instance, so init and destroy must pair around every test; both
	 * tests use this same object.
	 */
	private final ApiRequestMgr mgr = ApiRequestMgr.getInstance();

	/** Collects the result of an asynchronous request. */
	private static class Callback implements ResultCallback {
		/**
		 * It counts one, so the first onDataArrive releases await, and any later call only
		 * overwrites result.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		ApiResult result;

		public void onDataArrive(ApiResult result) {
			this.result = result;
			done.countDown();
		}

		public void onProgress(String url, int got, int total) {
		}

		ApiResult await() throws InterruptedException {
			// Fails the test instead of hanging if no result comes within ten seconds. result is
			// read after the latch, which makes the write in onDataArrive visible to this thread.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return result;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		mgr.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mgr.destroy();
		server.stop();
	}

	@Test
	public void requestsWithParametersRedirectGzipAndErrorStatus() throws Exception {
		ApiRequest params = new ApiRequest();
		params.addParams("nick", "莉莉");
		// ApiRequest builds the nick parameter into the URL, so the assertion below checks that
		// the non-ASCII value comes back unchanged in the echoed data after the redirect.
		final String url = params.generalRequestUrl(server.url("/redirect"));

		ApiResult result = mgr.syncConnect(url);
		assertEquals(200, result.resultCode);
		JSONObject json = new JSONObject(new String(result.bytedata, StandardCharsets.UTF_8));
		assertEquals("莉莉", json.getJSONObject("data").getString("nick"));

		Object parsed = mgr.syncConnect(new SyncRequest() {
			public String getApiUrl() {
				return url;
			}

			public Object syncPaser(byte[] data) {
				return new ApiResponse().parseResult(new String(data, StandardCharsets.UTF_8));
			}
		}, null);
		assertTrue(((ApiResponse) parsed).success);

		Callback callback = new Callback();
		mgr.asyncConnect(server.url("/error"), callback);
		ApiResult error = callback.await();
		assertEquals(500, error.resultCode);
		assertFalse(error.isSuccess());
	}

	@Test
	public void downloadContinuesAPartialFileAndACompleteOneIsSuccess() throws Exception {
		File file = File.createTempFile("download", ".bin");
		file.deleteOnExit();
		// Four bytes already on disk make the file partial, so the download is expected to resume
		// rather than restart. The server answers 206, the first bytes stay 0 to 3, and the file
		// continues with 4 and 5.
		Files.write(file.toPath(), new byte[] { 0, 1, 2, 3 });

		Callback first = new Callback();
		mgr.downloadFile(server.url("/file"), first, file.getPath());
		assertEquals(206, first.await().resultCode);
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(LocalServer.FILE_SIZE, bytes.length);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5 }, java.util.Arrays.copyOf(bytes, 6));

		Callback again = new Callback();
		// The file now has its full size, so the second download has nothing left to fetch and
		// still counts as a success.
		mgr.downloadFile(server.url("/file"), again, file.getPath());
		assertTrue(again.await().isSuccess());
		assertEquals(LocalServer.FILE_SIZE, file.length());
	}
}
