/*
 * Runs the whole start for a person to watch, printing what it finds instead of asserting it. The
 * steps run in a fixed order: the device id is set before the launch, and the screen is printed
 * and pictured only after its images have loaded. Only after that is the push service that the
 * application asked for run. Its poller thread is kept before the service is destroyed, so the run
 * can wait for that thread before it lists the notifications it posted.
 */
package com.taobao.shopstreet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taobao.shopstreet.b.MessagePoller;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.ServerRule;

/**
 * The start command (not a test: its name is outside surefire's default includes, so `mvn test`
 * leaves it out). It starts the replacement server, points the proxy setting at it and starts the
 * app under Robolectric as the phone does: ShopStreetApp, the launcher and the main screen it goes
 * on to. Then it prints the texts the first screen shows and writes a picture of the window to
 * target/start.png. The push service the app started runs until its poller's first messages show
 * as notifications, which are printed.
 *
 *     mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        // the phone has a device id before the app starts (device registration and the daily token use it)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a7e0c3b9d1f2468");
        ShopStreetActivity main = AppStart.launch();
        final View window = main.getWindow().getDecorView();
        final ViewPager banners = (ViewPager) main.findViewById(R.id.front_page_viewpager);
        // The wait also covers the banner and icon pictures, not only the adapter, so the PNG
        // written below shows the loaded images and not empty frames.
        AppStart.waitFor(() -> banners.getAdapter() != null
                && AppStart.picturesShown(window, R.id.banner_item_iv)
                && AppStart.picturesShown(window, R.id.icon_item_iv));
        System.out.println("Replacement server on port " + server.server().port() + " (http.proxyHost/http.proxyPort)");
        System.out.println("Front page: " + banners.getAdapter().getCount() + " banners, "
                + AppStart.find(window, R.id.icon_item_iv).size() + " icons; texts on the screen:");
        for (String text : AppStart.texts(window, true)) {
            System.out.println("  " + text);
        }
        File png = new File("target/start.png");
        AppStart.writePng(window, png);
        System.out.println("Window picture: " + png.getAbsolutePath());

        // the phone runs the service the app asked for
        ServiceController<PushReceiver> push = Robolectric.buildService(PushReceiver.class,
                shadowOf(ShopStreetApp.instance).getNextStartedService()).create().startCommand(0, 1);
        final ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        // The poller is taken before destroy so its thread can still be joined after the service
        // is gone.
        MessagePoller poller = push.get().worker;
        AppStart.waitFor(() -> notifications.size() > 0);
        push.destroy();
        // Gives the poller thread up to 10000 ms to finish once the service is destroyed; join
        // returns after that time even if the thread has not ended.
        poller.join(10000);
        System.out.println("Push notifications:");
        for (Notification n : notifications.getAllNotifications()) {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> "
                    + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
        }
    }
}
