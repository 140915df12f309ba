/*
 * Drives a 100 by 400 WheelView holding ten 100-pixel rows with hand-made touch events. runFor
 * then steps the clock so the wheel's scroller and listeners run. Change, scroll start and end,
 * and click callbacks all write into one list, so their relative order is checked. A drag of just
 * over two rows settles on item 2. A tap on the row above the centre clicks item 1, and the click
 * listener scrolls back to it.
 */
package com.taobao.shopstreet.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.shopstreet.adapter.BaseObservableAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    /** Ten rows of a quarter of the wheel's 400 pixels, as the category wheel's adapter makes them. */
    static class Rows extends BaseObservableAdapter {
        @Override
        public int getCount() {
            // A fixed ten rows, indices 0 to 9.
            return 10;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered. The fixed 100-pixel height is what the
            // drag distances and tap position in the test are measured against.
            TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            row.setText("row " + position);
            return row;
        }
    }

    /**
     * x = 50 is the middle of the 100-pixel-wide wheel.
     */
    private static void touch(View view, long down, long at, int action, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The wheel's scroller steps on unposted messages: let the clock run 10 ms a step. */
    private static void runFor(int millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // runFor(3000) runs 300 steps, three seconds of clock. Integer division drops any
        // remainder under 10 ms.
        for (int i = 0; i < millis / 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            looper.runOneTask();
        }
    }

    @Test
    public void aDragAndATapTurnTheWheelToAnItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WheelView wheel = new WheelView(activity);
        activity.setContentView(wheel, new ViewGroup.LayoutParams(100, 400));
        wheel.setViewAdapter(new Rows());
        final List<String> events = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add(oldValue + ">" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) {
                events.add("start");
            }

            public void onScrollingFinished(WheelView w) {
                events.add("end");
            }
        });
        wheel.addClickingListener(new OnWheelClickListener() {
            public void onItemClicked(WheelView w, int itemIndex) {
                events.add("click " + itemIndex);
                w.scrollToItem(itemIndex, true);
            }
        });
        // Lets layout finish before the first touch.
        shadowOf(Looper.getMainLooper()).idle();

        // drag up by two rows and a little, then let go without flinging
        long t = SystemClock.uptimeMillis();
        // The finger moves from 300 to 200 to 90, an upward drag of 210 px, which is 2.1 rows.
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, 300);
        touch(wheel, t, t + 200, MotionEvent.ACTION_MOVE, 200);
        touch(wheel, t, t + 400, MotionEvent.ACTION_MOVE, 90);
        // The finger lifts a full second after the last move, at the same height, so there is no
        // velocity left to fling with.
        touch(wheel, t, t + 1400, MotionEvent.ACTION_UP, 90);
        runFor(3000);
        assertEquals(2, wheel.getCurrentItem());
        // Scroll start comes before the changes, and the changes are reported one row at a time.
        assertEquals("[start, 0>1, 1>2, end]", events.toString());

        // a tap on the row just above the centre turns the wheel back to it
        events.clear();
        t = SystemClock.uptimeMillis();
        // The centre is at y 200. With item 2 centred and occupying 150 to 250, the band from 50
        // to 150 holds item 1, and 110 falls inside it.
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, 110);
        // Lifting 50 ms later at the same point, with no movement in between, makes a tap.
        touch(wheel, t, t + 50, MotionEvent.ACTION_UP, 110);
        runFor(3000);
        assertEquals(1, wheel.getCurrentItem());
        // The click is reported before the scroll starts, because the click listener itself starts
        // the scroll.
        assertEquals("[click 1, start, 2>1, end]", events.toString());
    }
}
