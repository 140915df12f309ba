/*
 * Tests ItemList and AlbumList against the replacement server. seed adds extra rows through
 * ShopData's package-private seeding, reached by reflection, so that each list spans two pages.
 * The list loads its first page on worker threads while waitUntil advances the main looper and its
 * clock. pullUp then drags past the list's end, and the test waits for the second page to be
 * appended. Rows are counted as child views of the containers the lists fill.
 */
package com.taobao.shopstreet.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ServerRule;
import stubs.server.ShopData;

/** The item and album lists fill from the replacement server and load the next page on pull-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class ListWidgetsTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Runs the main looper, with the clock, until the condition holds (the lists load on worker threads). */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Gives the condition 20 s before failing with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // idleFor also moves the clock forward 20 ms per round, so delayed work such as the
            // pull's animation runs, which a plain idle would leave queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Scrolls to the end and drags the list up past its footer, as a finger pulling up does. */
    private static void pullUp(PullToRefreshBase<?> list) {
        // Scrolls by a value far beyond any content height, so the view sits at its end before the
        // pull starts.
        list.getRefreshableView().scrollTo(0, 1000000);
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int h = list.getHeight();
        // The finger goes down 20 px above the bottom and then moves to 50, 70 and 320 px above
        // it, 50 ms apart, for 300 px of upward travel in all.
        int[] ys = {h - 20, h - 50, h - 70, h - 320};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0);
            list.dispatchTouchEvent(e);
            // The event is recycled after dispatch because obtain takes it from the shared pool.
            e.recycle();
        }
        // Lifting the finger at the last position, 300 ms after going down, releases the pull.
        MotionEvent up = MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, h - 320, 0);
        list.dispatchTouchEvent(up);
        up.recycle();
    }

    /** Seed rows through the server's own (package-private) seeding, so that the lists span two pages. */
    private static void seed(ShopData data, String kind, int count) throws Exception {
        // The seeding methods are found by name and by their seven parameters. setAccessible is
        // needed because they are package-private in a different package.
        for (Method m : ShopData.class.getDeclaredMethods()) {
            if (m.getName().equals(kind) && m.getParameterCount() == 7) {
                m.setAccessible(true);
                for (int i = 0; i < count; i++) {
                    if (kind.equals("info")) {
                        // Consecutive ids starting at 17653001 keep the seeded items distinct from
                        // each other.
                        m.invoke(data, 17653001L + i, 1003L, 101L, "新品" + i, "19.90", 280, 1.0 + i);
                    } else {
                        // Album ids count up from 3101, all owned by user 1002, and each album
                        // holds item 17652004.
                        m.invoke(data, 3101L + i, 1002L, "专辑" + i, "", 1, 1.0 + i, new long[] {17652004L});
                    }
                }
            }
        }
    }

    /**
     * The item list spreads its cells over three column containers, so the number shown is the sum
     * of their child counts.
     */
    private static int childrenOf(View root, int... ids) {
        int n = 0;
        for (int id : ids) {
            n += ((ViewGroup) root.findViewById(id)).getChildCount();
        }
        return n;
    }

    @Test
    public void itemListShowsASearchPageAndAppendsTheNextOnPullUp() throws Exception {
        // 14 seeded items with a category and 10 more: a page of 20 and one of 4
        seed(server.data(), "info", 10);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ItemList list = new ItemList(activity);
        // as the personal page and the favourites screen have it: built in code, pulled both ways
        list.setMode(PullToRefreshBase.Mode.BOTH);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        // Runs the work that setContentView posted before the first load starts.
        shadowOf(Looper.getMainLooper()).idle();
        list.loadSearch(null, null, null, 6);
        // The first page of 20 items, spread across the three columns.
        waitUntil(() -> childrenOf(list, R.id.item_list_left, R.id.item_list_middle, R.id.item_list_right) == 20);

        pullUp(list);
        // 20 + 4 = 24 once the second page is appended.
        waitUntil(() -> childrenOf(list, R.id.item_list_left, R.id.item_list_middle, R.id.item_list_right) == 24);
    }

    @Test
    public void albumListShowsAPageAndAppendsTheNextOnPullUp() throws Exception {
        // 4 seeded albums and 8 more: a page of 10 and one of 2
        seed(server.data(), "album", 8);
        // as the album list screen has it: from its layout, which asks for pulls both ways
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.album_list_for_activity);
        final AlbumList list = (AlbumList) activity.findViewById(R.id.pull_to_refresh_album_list);
        final List<Integer> totals = new ArrayList<Integer>();
        // A message with what 1002 records arg1. Any other what is recorded negated, so it would
        // show up as an unexpected entry.
        list.setCallbackHandler(new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                totals.add(msg.what == 1002 ? msg.arg1 : -msg.what);
                return true;
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // Album rows are children of the LinearLayout that is the first child of the refreshable
        // view.
        final LinearLayout rows = (LinearLayout) ((ViewGroup) list.getRefreshableView()).getChildAt(0);
        list.load(null, "1");
        waitUntil(() -> rows.getChildCount() == 10);

        pullUp(list);
        waitUntil(() -> rows.getChildCount() == 12);
        // Two loads each reported 12, the total across both pages, even though the first load
        // showed only 10 rows. No other message arrived.
        assertEquals("[12, 12]", totals.toString());
    }
}

