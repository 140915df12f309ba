package com.taobao.statistic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.taobao.mtop.components.util.TBUserTrackProxy;
import com.taobao.statistic.event.EventLogParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.ServerRule;

/**
 * The statistics SDK through the facade the app calls (e, x, k). The native trace engine
 * (libndk-tbsengine) cannot be had, so init stops with 3 and leaves statistics off; the other tests
 * switch them on as a successful init would and go on from there in Java: the events, the server
 * time and the upload. What the engine itself does (the trace file and its package) is not covered.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static final String KEY = "21646297";
    private static final String PAGE = "com.taobao.shopstreet.ShopStreetActivity";

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshEvents() {
        TimestampSync.resetInstance();
        DelayEventItemPool.getInstance().reset();
        // screens tested before in this JVM leave their last page as the referrer
        PageTracker.getInstance().reset();
    }

    /** What initSdk switches on once the native engine has loaded. */
    private void statisticsOn() {
        Statistics.getInstance().setContext(app);
        Statistics.getInstance().setEnabled(true);
    }

    @Test
    public void initWithAValidKeyStopsAtTheMissingNativeEngine() throws Exception {
        final BlockingQueue<Integer> progress = new ArrayBlockingQueue<Integer>(1);
        e.a(KEY, "secret");
        e.b("shopstreet@shopstreet_android_1.1.1");
        e.a(app, new w() {
            public void a(int percentage) {
                progress.add(percentage);
            }
        });
        // 2 would be an invalid key, 3 is the missing native library
        assertEquals(Integer.valueOf(3), progress.poll(10, TimeUnit.SECONDS));
        assertTrue(!Statistics.getInstance().isEnabled());
    }

    @Test
    public void aPageVisitAndAClickAreRecordedAndUploaded() throws Exception {
        e.a(KEY, "secret");
        statisticsOn();
        x.a(PAGE, "Home");
        x.a(PAGE);
        x.a(CT.Button, "ok");
        // the SDK's own screens reach the same code by its long names, through reflection
        TBUserTrackProxy.getInstance().ctrlClicked("Login", "Button", "Register");
        x.b(PAGE);

        // without the server time the events wait, encoded as the upload service takes them
        ArrayList<String> lines = DelayEventItemPool.getInstance().collectMessages();
        assertTrue(lines.toString(), lines.contains("Page_Home||2001||-||-||-||-"));
        assertTrue(lines.toString(), lines.contains("Page_Home||2101||Page_Home_Button-ok||-||-||-"));
        assertTrue(lines.toString(), lines.contains("Page_Login||2101||Page_Login_Button-Register||-||-||-"));

        // the server time from the gateway, through the proxy setting
        TimestampSync.getInstance().startSync();
        for (int i = 0; i < 100 && !TimestampSync.getInstance().isValid(); i++) {
            Thread.sleep(50);
        }
        assertTrue(TimestampSync.getInstance().getServerTimeMillis() > 0);

        // the package the native engine would make of the traces: here the lines themselves
        byte[] tracePackage = String.join("\n", lines).getBytes("UTF-8");
        assertTrue(UploadClient.getInstance().upload(tracePackage));
        Map<String, Object> upload = server.data().statisticsUploads.get(0);
        assertEquals(KEY, ((Map<?, ?>) upload.get("params")).get("appKey"));
        assertArrayEquals(tracePackage, (byte[]) ((Map<?, ?>) upload.get("files")).get("file"));

        // the readable form of a trace line that is cut short before its event id
        assertEquals("(NoMatch){Page:Home,arg1:-,arg2:-,arg3:-,Kvs:-}", EventLogParser.parseLine("t||0||Page_Home"));
    }

    @Test
    public void theCrashHandlerRecordsAnUncaughtException() throws Exception {
        statisticsOn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BlockingQueue<String> restarted = new ArrayBlockingQueue<String>(1);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // the callback comes after the crash is recorded; throwing there keeps the handler from
        // ending the process, which it does next
        k.a(activity, new v() {
            public void a() {
                restarted.add("callback");
                throw new IllegalStateException("the test ends the crash here, not the process");
            }
        }, 0, 0, null, 2);
        try {
            final IllegalStateException crash = new IllegalStateException("boom");
            crash.setStackTrace(new StackTraceElement[] {
                    new StackTraceElement("com.taobao.shopstreet.ItemListActivity", "onClick", "ItemListActivity.java", 120) });
            Thread crashing = new Thread() {
                public void run() {
                    throw crash;
                }
            };
            crashing.start();
            crashing.join(10000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("callback", restarted.poll());
        ArrayList<String> lines = DelayEventItemPool.getInstance().collectMessages();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("Page_CrashHandler||1||"));
        assertTrue(lines.get(0), lines.get(0).contains("||java.lang.IllegalStateException||-||StackTrace=====>"
                + "java.lang.IllegalStateException: boom++com.taobao.shopstreet.ItemListActivity.onClick"));
    }
}
