/*
 * Robolectric tests for the message center's settings and about screens, with a replacement server
 * supplied by ServerRule. One test clicks the push switch, checks that the push service was
 * stopped and the setting reads off, and then checks that a later start request launches nothing.
 * The other test clicks the update check, waits for the update dialog, accepts it and waits until
 * the download ends by starting a package installer. Push is switched back on after every test,
 * because the switch test leaves it off.
 */
package com.taobao.shopstreet.messagecenter;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.taobao.shopstreet.PushReceiver;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;


import stubs.server.ServerRule;

/** The settings and about screens, as their manifest entries open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class MessageCenterScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void pushBackOn() {
        // The switch test turns push off, and the setting would otherwise stay off for the tests
        // that run after it.
        PushReceiver.setPushEnabled(ShopStreetApp.instance, true);
    }

    @Test
    public void thePushSwitchStopsThePushServiceAndStaysOff() {
        MessageCenterSettingsActivity settings = Robolectric.buildActivity(MessageCenterSettingsActivity.class).setup().get();
        settings.findViewById(R.id.push_switcher).performClick();

        // getNextStoppedService takes the oldest entry off the shadow application's queue of
        // stopped services, so this reads the stop that the click caused.
        Intent stopped = shadowOf(ShopStreetApp.instance).getNextStoppedService();
        assertEquals(PushReceiver.class.getName(), stopped.getComponent().getClassName());
        assertFalse(PushReceiver.isPushEnabled());
        // Clearing the started services here means a null result below can only show that start
        // did nothing. It cannot be mistaken for a start left over from earlier in the test.
        shadowOf(ShopStreetApp.instance).clearStartedServices();
        PushReceiver.start(ShopStreetApp.instance);
        assertNull(shadowOf(ShopStreetApp.instance).getNextStartedService());
    }

    @Test
    public void theUpdateCheckDownloadsTheNewerVersionAndOpensTheInstaller() throws Exception {
        // External storage reports mounted for this test, so any check on the storage state before
        // the download sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MessageCenterAboutActivity about = Robolectric.buildActivity(MessageCenterAboutActivity.class).setup().get();
        about.findViewById(R.id.mc_checkupdate).performClick();

        // the newer version is offered with the server's message, then downloaded
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && about.getString(R.string.version_update).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The server's message must reach the dialog as non-empty text. The exact wording is not
        // pinned.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer activity starts only once the download has finished, so waiting for it
        // also waits for the download.
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        // At that point the latest dialog is the one titled soft_updating, which replaced the
        // offer dialog.
        assertEquals(about.getString(R.string.soft_updating), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Intent installer = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // This is the standard MIME type for an Android package, and it is the type that routes
        // the view intent to the installer.
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }
}
