/*
 * Checks the jobs the main screen runs at start against the local server: the update offer and its
 * download, the device registration, the daily token and the sign-in the personal tab asks for.
 * Each test starts from a signed-out phone with a fixed device id and mounted external storage.
 * The Prefs keys these jobs write are cleared first, because Prefs is static and would otherwise
 * carry a registration or a token date over from an earlier test.
 */
package com.taobao.shopstreet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.shopstreet.c.Prefs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ServerRule;
import stubs.server.ShopData;

/** What the main screen starts besides its tabs: the update check, the device registration, the daily token, the sign-in it asks for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {
    /**
     * The ANDROID_ID the app reports; the server's device records are looked up under it below.
     */
    private static final String DEVICE = "0d1e2f3a4b5c6d7e";

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void aPhoneSignedOut() {
        Settings.Secure.putString(ShopStreetApp.instance.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // The update download writes under external storage, which must read as mounted for the
        // download to go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStart.signOut();
        // These keys mark a finished registration and the day a token was last activated; if an
        // earlier test left them set, the app could skip the very jobs these tests wait for.
        for (String key : new String[] {"device_registered", "1001_token", "null_token"}) {
            Prefs.getInstance().removeAndCommit(key);
        }
    }

    /** The launcher, then the main screen it starts, kept under its controller for the pause and resume around a sign-in. */
    private static ActivityController<ShopStreetActivity> start() {
        SplashWindow splash = Robolectric.buildActivity(SplashWindow.class).setup().get();
        // Runs the splash screen's pending work so that it has started the main screen, whose
        // intent is then used to build the main screen under its own controller.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return Robolectric.buildActivity(ShopStreetActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        final ShopStreetActivity main = AppStart.launch();
        AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.2.0"));

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread, and the installer intent appears only once it has
        // finished.
        AppStart.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "download/shopstreepApp.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("file://" + apk), install.getData());
        ProgressBar progress = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_progress);
        // A finished download leaves the dialog's progress bar at 100.
        assertEquals(100, progress.getProgress());
        // The saved file must match, byte for byte, what the server hands out at the offered URL.
        try (InputStream served = new URL(main.updateInfo.getDownloadUrl()).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void theDeviceIsRegisteredOnceAndTheTokenActivatedOnceADay() throws Exception {
        AppStart.signIn(server, 1001);
        // The stored token value is the day it was activated, in yy-MM-dd form, so a match with
        // today shows the activation ran.
        final String today = new SimpleDateFormat("yy-MM-dd").format(new Date());

        AppStart.launch();
        AppStart.waitFor(() -> Prefs.getInstance().getBoolean("device_registered", false)
                && today.equals(Prefs.getInstance().getString("1001_token")));
        ShopData.Device device = server.data().devices.get(DEVICE);
        assertEquals("1", device.clientType);
        assertEquals("1.1.1", device.clientVersion);

        // the next start, on another day: the token again, the registration not
        device.clientType = null;
        // An earlier date under this user's key makes the app treat the token as not yet activated
        // today.
        Prefs.getInstance().putString("1001_token", "13-05-07");
        AppStart.launch();
        AppStart.waitFor(() -> today.equals(Prefs.getInstance().getString("1001_token")));
        assertNull(device.clientType);
    }

    @Test
    public void aSignInAskedByThePersonalTabOpensIt() throws Exception {
        ActivityController<ShopStreetActivity> controller = start();
        ShopStreetActivity main = controller.get();
        main.findViewById(R.id.main_tab_personal).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // The main screen goes to the background while the login screen is in front, as on a
        // phone, and is resumed only after the result is handed back.
        controller.pause();

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("lily");
        ((EditText) login.findViewById(R.id.login_password)).setText("lily123");
        login.findViewById(R.id.login_right_button).performClick();
        AppStart.waitFor(() -> login.isFinishing());
        final String today = new SimpleDateFormat("yy-MM-dd").format(new Date());
        AppStart.waitFor(() -> today.equals(Prefs.getInstance().getString("1001_token")));

        // The login screen's result is handed to the main screen by hand, with the same intent the
        // main screen asked with.
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.resume();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("lily", ((TextView) main.findViewById(R.id.front_login_button)).getText().toString());
        // lily's own counts: she follows two
        AppStart.waitFor(() -> main.findViewById(R.id.message_center_gz_num) != null
                && ((TextView) main.findViewById(R.id.message_center_gz_num)).getText().toString().startsWith("2"));
    }
}
