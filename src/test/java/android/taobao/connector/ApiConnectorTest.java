/*
 * Tests ApiConnector with an EchoHelper that builds its URL through ApiRequest and parses the body
 * through ApiResponse, against a LocalServer made for each test. Each connector takes the helper
 * as its third argument and gets its URL from getApiUrl. syncConnect returns whatever syncPaser
 * returned and can also fill a header map. tearDown clears the proxy properties that one test
 * sets, so later tests connect directly.
 */
package android.taobao.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.taobao.LocalServer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiConnectorTest {

	private LocalServer server;

	/** A request as the app's helpers make one: parameters through ApiRequest, the body through ApiResponse. */
	private static class EchoHelper implements ConnectorHelper {
		final String url;

		EchoHelper(String base) {
			ApiRequest request = new ApiRequest();
			request.addParams("q", "淘宝 & more");
			// A null value is given here; the echoed data is later checked not to contain this
			// key, so the URL builder leaves it out.
			request.addParams("skipped", null);
			url = request.generalRequestUrl(base);
		}

		public String getApiUrl() {
			return url;
		}

		public Object syncPaser(byte[] data) {
			// An empty body maps to null, which the error-status test expects syncConnect to
			// return.
			return data.length == 0 ? null : new ApiResponse().parseResult(new String(data, StandardCharsets.UTF_8));
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void getFollowsRedirectUnzipsAndParsesTheEnvelope() {
		ApiConnector connector = new ApiConnector(RuntimeEnvironment.getApplication(), null,
				new EchoHelper(server.url("/redirect")), null);
		// syncConnect fills this map with the status code as a string under
		// ApiConnector.RESPONSE_CODE and with response headers under lower-case names, as the
		// asserts below read them.
		HashMap headers = new HashMap();
		ApiResponse response = (ApiResponse) connector.syncConnect(null, headers);
		assertTrue(response.success);
		assertEquals("SUCCESS", response.errCode);
		assertEquals("调用成功", response.errInfo);
		assertEquals("淘宝 & more", response.data.optString("q"));
		assertFalse(response.data.has("skipped"));
		assertEquals("200", headers.get(ApiConnector.RESPONSE_CODE));
		assertEquals("gzip", headers.get("content-encoding"));
	}

	@Test
	public void placeholderHostReachesTheServerThroughTheProxySetting() {
		// These JVM-wide proxy properties send every HTTP request to the local server whatever
		// host the URL names, so the host below need not resolve.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ApiConnector connector = new ApiConnector(RuntimeEnvironment.getApplication(), null,
				new EchoHelper("http://api.shop.example/api"), null);
		ApiResponse response = (ApiResponse) connector.syncConnect(null);
		assertTrue(response.success);
		assertEquals("淘宝 & more", response.data.optString("q"));
	}

	@Test
	public void errorStatusGivesTheHelperAnEmptyBody() {
		ApiConnector connector = new ApiConnector(RuntimeEnvironment.getApplication(), null,
				new EchoHelper(server.url("/error")), null);
		// On an error status the body reaches syncPaser empty, so the null it returns becomes the
		// connector's result.
		assertEquals(null, connector.syncConnect(null, null, 1));
	}

	@Test
	public void envelopeWithFailureCode() {
		// The ret entry splits at the double colon into errCode and errInfo, and this failure code
		// makes success false. Text that is not JSON also gives false instead of throwing.
		ApiResponse response = new ApiResponse().parseResult("{\"api\":\"a\",\"v\":\"1.0\",\"ret\":[\"FAIL_SYS_SESSION_EXPIRED::登录过期\"],\"data\":{}}");
		assertFalse(response.success);
		assertEquals("FAIL_SYS_SESSION_EXPIRED", response.errCode);
		assertEquals("登录过期", response.errInfo);
		assertFalse(new ApiResponse().parseResult("not json").success);
	}
}
