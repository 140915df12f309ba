/*
 * Drives sign-in through LoginMessageSender against the server that ServerRule runs, with a
 * Recorder catching the single callback. Each helper sends and then waits, so the tests read the
 * outcome in order. A wrong password fails without a check code. A third failure in a row carries
 * a check code id and URL, and the right password plus that code succeeds. Auto-login with a login
 * token gives a new sid and keeps the same token.
 */
package com.taobao.mtop.components.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.taobao.mtop.components.msg.TBMsgMgr;
import com.taobao.mtop.components.security.TBAuthInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ServerRule;

/**
 * Sign-in as the app does it (LoginMessageSender → TBMsgMgr → TBLoginComp → LoginHelper over
 * ApiConnector), against the sign-in stand-in of the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMessageSenderTest {
	@Rule
	public ServerRule server = new ServerRule();
	private final Context context = RuntimeEnvironment.getApplication();
	private final TBAuthInfo authInfo = new TBAuthInfo("test-app-key", "test-app-secret", "test@shopstreet_android_1.1.1");

	/**
	 * Keeps whichever callback arrives. Because await stops as soon as either field is set, the
	 * other field staying null shows that only one outcome was reported.
	 */
	static class Recorder extends LoginListener {
		TBLoginSuccess success;
		TBLoginFailure failure;

		@Override
		public void onLoginSuccess(TBLoginSuccess s) {
			success = s;
		}

		@Override
		public void onLoginFailure(TBLoginFailure f) {
			failure = f;
		}
	}

	/**
	 * Runs TBMsgMgr.init before every test, because sendLogin posts through that singleton.
	 */
	@Before
	public void initBus() {
		TBMsgMgr.getInstance().init();
	}

	/** Waits for the callback, which comes on the main thread. */
	private static Recorder await(Recorder r) throws InterruptedException {
		// Idling the main looper delivers the callbacks posted to it. The loop gives up after 1000
		// rounds of 20 ms, about 20 seconds, and then returns the Recorder with both fields still
		// null.
		for (int i = 0; i < 1000 && r.success == null && r.failure == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return r;
	}

	private Recorder login(String name, String password) throws InterruptedException {
		// A plain login sends null for both the check code id and the code.
		return login(name, password, null, null);
	}

	private Recorder login(String name, String password, String checkCodeId, String checkCode)
			throws InterruptedException {
		TBLoginParams params = new TBLoginParams();
		params.setUsername(name);
		params.setPassword(password);
		params.setCheckCodeId(checkCodeId);
		params.setCheckCode(checkCode);
		Recorder r = new Recorder();
		LoginMessageSender.sendLogin(context, r, authInfo, params);
		return await(r);
	}

	private Recorder autoLogin(String nick, String token) throws InterruptedException {
		Recorder r = new Recorder();
		LoginMessageSender.sendAutoLogin(context, r, authInfo, new TBAutoLoginParams(nick, token));
		return await(r);
	}

	@Test
	public void passwordLoginGivesASessionForTheRightPasswordOnly() throws Exception {
		Recorder wrong = login("tom", "tom124");
		assertNull(wrong.success);
		assertNotNull(wrong.failure);
		assertFalse(wrong.failure.getErrorInfo().isEmpty());
		// A first wrong password gets no check code id yet.
		assertNull(wrong.failure.getCheckCodeId());

		Recorder right = login("tom", "tom123");
		assertNull(right.failure);
		assertEquals("tom", right.success.getUsernick());
		assertEquals("1002", right.success.getUserid());
		assertNotNull(right.success.getSid());
		assertNotNull(right.success.getLoginToken());
	}

	@Test
	public void afterRepeatedWrongPasswordsTheLoginNeedsTheCheckCode() throws Exception {
		login("tom", "tom124");
		login("tom", "tom125");
		// The first two wrong passwords are sent without being inspected, and the third failure
		// must be the one that carries a check code id and URL.
		TBLoginFailure asked = login("tom", "tom126").failure;
		assertNotNull(asked.getCheckCodeId());
		assertNotNull(asked.getCheckCodeUrl());

		// The expected code is looked up in the server's data by the id the failure returned,
		// which is what a user would read from the picture.
		String code = server.data().captchas.get(asked.getCheckCodeId());
		Recorder right = login("tom", "tom123", asked.getCheckCodeId(), code);
		assertNull(right.failure);
		assertEquals("tom", right.success.getUsernick());
	}

	@Test
	public void autoLoginWithTheTokenOfALoginGivesANewSession() throws Exception {
		TBLoginSuccess first = login("lily", "lily123").success;

		Recorder again = autoLogin("lily", first.getLoginToken());
		assertNull(again.failure);
		assertEquals("lily", again.success.getUsernick());
		assertEquals("1001", again.success.getUserid());
		assertNotNull(again.success.getSid());
		// The auto-login session id differs from the first one, while the login token stays the
		// same, so the token can be used again.
		assertNotEquals(first.getSid(), again.success.getSid());
		assertEquals(first.getLoginToken(), again.success.getLoginToken());

		// A token the server never issued fails with a non-empty message.
		Recorder refused = autoLogin("lily", "no-such-token");
		assertNull(refused.success);
		assertFalse(refused.failure.getErrorInfo().isEmpty());
	}
}
