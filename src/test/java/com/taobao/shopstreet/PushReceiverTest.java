/*
 * Starts PushReceiver as a Robolectric service and watches its MessagePoller thread, which polls
 * the server and turns pushed messages into notifications. The first test checks three things:
 * restarting keeps one poller, a batch of four messages becomes four notifications, and each
 * notification's content intent opens the right activity with the right extras. The second test
 * checks that a stop message for this device ends the thread without posting any notification.
 */
package com.taobao.shopstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.taobao.shopstreet.b.MessagePoller;
import com.taobao.shopstreet.c.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.ServerRule;

/** The push service's poller against the server's buildconnection.do, and what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class PushReceiverTest {
    /**
     * This is also the key stopDevice uses, so it must match the ANDROID_ID set in setUp.
     */
    private static final String DEVICE = "0f1e2d3c4b5a6978";

    @Rule
    public ServerRule server = new ServerRule();

    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Settings.Secure.putString(ShopStreetApp.instance.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Prefs may still hold the session of an earlier test in this sandbox
        UserSession.clearLoginInfo();
        notifications = shadowOf((NotificationManager) ShopStreetApp.instance
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushedMessagesBecomeNotificationsOpeningTheirScreens() throws Exception {
        // Created and started with no flags and start id 1; worker is read after this first start.
        ServiceController<PushReceiver> push = Robolectric.buildService(PushReceiver.class).create().startCommand(0, 1);
        MessagePoller worker = push.get().worker;
        // a second start of the running service keeps its one poller
        push.startCommand(0, 2);
        assertSame(worker, push.get().worker);

        // the server's four broadcasts, one batch
        AppStart.waitFor(() -> notifications.size() == 4);
        // Destroying the service and joining its thread for up to ten seconds shows the count
        // stays at four once polling stops.
        push.destroy();
        worker.join(10000);
        assertEquals(4, notifications.size());
        // Keyed by notification text, each value is the intent that notification's PendingIntent
        // would send.
        Map<String, Intent> opened = new HashMap<String, Intent>();
        for (Notification n : notifications.getAllNotifications()) {
            assertEquals(PushReceiver.title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            opened.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                    shadowOf(n.contentIntent).getSavedIntent());
        }
        // Event messages open ActivityActivity with the event id; tag and keyword messages open
        // ItemListActivity with type 4 or 3 and their own key.
        Intent event = opened.get("冬季穿搭大赛开始啦");
        assertEquals(ActivityActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("501", event.getStringExtra("id"));
        Intent tag = opened.get("连衣裙上新了");
        assertEquals(ItemListActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals(4, tag.getIntExtra("type", 0));
        assertEquals("101", tag.getStringExtra("tagId"));
        Intent keyword = opened.get("大家都在搜：抱枕");
        assertEquals(ItemListActivity.class.getName(), keyword.getComponent().getClassName());
        assertEquals(3, keyword.getIntExtra("type", 0));
        assertEquals("抱枕", keyword.getStringExtra("keyword"));
        // 12.12 needs a session: signed out it opens the main screen
        assertEquals(ShopStreetActivity.class.getName(),
                opened.get("双12红包等你来领").getComponent().getClassName());
    }

    @Test
    public void aStopMessageStopsThePoller() throws Exception {
        server.data().stopDevice(DEVICE);
        ServiceController<PushReceiver> push = Robolectric.buildService(PushReceiver.class).create().startCommand(0, 1);
        MessagePoller worker = push.get().worker;
        // There is no destroy before the join: the thread has to end on its own after the stop
        // message.
        worker.join(10000);
        assertFalse(worker.isAlive());
        assertEquals(0, notifications.size());
        push.destroy();
        // a service destroyed before it started a worker
        Robolectric.buildService(PushReceiver.class).create().destroy();
    }
}
