/*
 * Checks that NetWork.isNetworkAvailable follows the active network of the shadowed
 * ConnectivityManager. Each call also sets the static NetWork.proxy from the http.proxyHost system
 * property.
 */
package android.taobao.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {

	/**
	 * System properties are shared by the whole process, so the proxy host is cleared after each
	 * test and later tests see proxy as false.
	 */
	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
	}

	@Test
	public void networkCheckFollowsConnectivityAndProxySetting() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(NetWork.isNetworkAvailable(context));
		assertFalse(NetWork.proxy);

		System.setProperty("http.proxyHost", "127.0.0.1");
		assertTrue(NetWork.isNetworkAvailable(context));
		assertTrue(NetWork.proxy);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetWork.isNetworkAvailable(context));
	}
}
