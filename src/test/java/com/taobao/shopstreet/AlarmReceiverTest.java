/*
 * Checks following on ActivityDetailActivity and the reminder that a follow schedules. Event 501
 * hides the follow layout. For event 502, signed in as user 1001, a follow tap is recorded on the
 * server and an alarm is set for a later time. Running AlarmReceiver with the alarm's saved intent
 * posts a notification whose content intent reopens the event screen, which then shows the
 * unfollow background. tearDown signs out so the session never reaches another test.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.signIn;
import static com.taobao.shopstreet.AppStart.signOut;
import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.ServerRule;

/** Following an event that starts tomorrow, and the reminder when it starts; a running event offers no follow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class AlarmReceiverTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() {
        signOut();
    }

    /**
     * Sets up the activity and waits until the header name view exists after the asynchronous
     * load. It checks the header shows the event's title before returning the screen.
     */
    private static ActivityDetailActivity awaitEvent(ActivityController<ActivityDetailActivity> controller)
            throws Exception {
        final ActivityDetailActivity screen = controller.setup().get();
        waitFor(() -> screen.findViewById(R.id.activity_header_name) != null);
        assertEquals("圣诞好物节", ((TextView) screen.findViewById(R.id.activity_header_name)).getText().toString());
        return screen;
    }

    @Test
    public void aRunningEventOffersNoFollow() throws Exception {
        Intent intent = new Intent(ShopStreetApp.instance, ActivityDetailActivity.class);
        intent.putExtra("id", "501");
        final ActivityDetailActivity screen = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.activity_header_name) != null);
        // Event 501 is already running, so its follow layout must be GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_title_gzlayout).getVisibility());
    }

    @Test
    public void theFollowedEventsReminderOpensItsScreen() throws Exception {
        // The follow is sent as user 1001, and the server's follower set for event 502 is checked
        // for that id below.
        signIn(server, 1001);
        Intent intent = new Intent(ShopStreetApp.instance, ActivityDetailActivity.class);
        intent.putExtra("id", "502");
        ActivityController<ActivityDetailActivity> controller = Robolectric.buildActivity(ActivityDetailActivity.class,
                intent);
        ActivityDetailActivity screen = awaitEvent(controller);
        View follow = screen.findViewById(R.id.activity_title_gzbtn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_title_gzlayout).getVisibility());
        follow.performClick();
        waitFor(() -> server.data().event(502).followers.contains(1001L));
        // The first screen is paused before the reminder opens a second instance of it.
        controller.pause();

        AlarmManager alarms = (AlarmManager) ShopStreetApp.instance.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm must be set for a time later than now, because the event starts later.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Robolectric does not fire the PendingIntent on its own. Its saved intent is handed to
        // AlarmReceiver as a started service instead, with flags 0 and start id 1.
        Robolectric.buildService(AlarmReceiver.class, fired).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) ShopStreetApp.instance
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 assumes the reminder is the only notification posted so far.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("圣诞好物节 活动即将开始！", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(ActivityDetailActivity.class.getName(), opened.getComponent().getClassName());

        // The reopened screen loads the same event, and because user 1001 follows it, the follow
        // button must be built from activity_qxgz.
        ActivityDetailActivity reminded = awaitEvent(Robolectric.buildActivity(ActivityDetailActivity.class, opened));
        assertEquals(R.drawable.activity_qxgz,
                shadowOf(reminded.findViewById(R.id.activity_title_gzbtn).getBackground()).getCreatedFromResId());
    }
}
