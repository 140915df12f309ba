/*
 * Drives the sign-in form with Robolectric. Each test starts signed out, fills in a name and
 * password, clicks the right button, and waits until the activity finishes or shows a new toast.
 * Success is checked on the client's UserSession, on the server's session record, and then on the
 * token fetch and date mark that finish in the background. The second test walks refusals up to
 * the check code and unlocks sign-in with the code read from the server's captcha table.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.ShopTokenManager;
import com.taobao.shopstreet.c.UserSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.ServerRule;

/** The sign-in screen as the front page opens it (from 1), against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class LoginActivityTest {
    /**
     * JUnit makes a new test instance, and so a new rule, for each test method; assertions read
     * the server's records through data().
     */
    @Rule
    public ServerRule server = new ServerRule();

    private LoginActivity activity;

    @Before
    public void signedOut() {
        // Fixes ANDROID_ID before the activity is built, so every run reports the same device.
        Settings.Secure.putString(ShopStreetApp.instance.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        UserSession.clearLoginInfo();
        // Removing 1001_token and 1002_token means awaitTokenActivated can only pass once this
        // test's sign-in writes the key again.
        for (String key : new String[] {"user_name", "1001_token", "1002_token"}) {
            Prefs.getInstance().removeAndCommit(key);
        }
        Intent intent = new Intent(ShopStreetApp.instance, LoginActivity.class);
        intent.putExtra("from", 1);
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void submit(String name, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.login_username)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // Captured before the click; otherwise a toast left by an earlier submit would end the
        // wait at once.
        final CharSequence before = ShadowToast.getTextOfLatestToast();
        activity.findViewById(R.id.login_right_button).performClick();
        waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != before);
    }

    @Test
    public void theRightPasswordSavesTheSessionFetchesTheTokenAndReturnsTheNick() throws Exception {
        submit("lily", "lily123");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("lily", shadowOf(activity).getResultIntent().getStringExtra("nick"));
        assertEquals("1001", UserSession.getUserId());
        final String sid = UserSession.getSid();
        // Ties the sid the client holds to the server's session for user 1001.
        assertEquals(1001, server.data().sessions.get(sid).userId);
        // The token is fetched in the background, so the test waits until the server's session and
        // ShopTokenManager hold the same one.
        waitFor(() -> server.data().sessions.get(sid).token != null
                && server.data().sessions.get(sid).token.equals(ShopTokenManager.getToken()));
        awaitTokenActivated("1001");
    }

    /** The worker LoginTokenSaveTask ends by recording today for the user. */
    private static void awaitTokenActivated(String userId) throws Exception {
        // The value is today as a two-digit year, month and day, which the task must store under
        // userId + "_token", for example the key 1001_token for lily.
        String today = new SimpleDateFormat("yy-MM-dd").format(new Date());
        waitFor(() -> today.equals(Prefs.getInstance().getString(userId + "_token")));
    }

    @Test
    public void emptyAndWrongPasswordsAreRefusedUntilTheCheckCodeAndRightPasswordAreGiven() throws Exception {
        ((EditText) activity.findViewById(R.id.login_username)).setText("tom");
        // The empty-password toast is already there right after the click, so no wait is needed.
        activity.findViewById(R.id.login_right_button).performClick();
        assertEquals(activity.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());

        submit("tom", "tom124");
        assertFalse(activity.isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(UserSession.getSid());

        // After two more wrong passwords, three in all, the check code row is showing.
        submit("tom", "tom125");
        submit("tom", "tom126");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_code).getVisibility());
        final ImageView icon = (ImageView) activity.findViewById(R.id.check_code_icon);
        // The check code picture loads in the background; a BitmapDrawable shows it has arrived.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertNotNull(activity.checkCodeId);

        ((EditText) activity.findViewById(R.id.login_check_code)).setText(server.data().captchas.get(activity.checkCodeId));
        // With the server's answer for checkCodeId filled in, the right password now signs tom in
        // as user 1002.
        submit("tom", "tom123");
        assertTrue(activity.isFinishing());
        assertEquals("1002", UserSession.getUserId());
        awaitTokenActivated("1002");
    }
}
