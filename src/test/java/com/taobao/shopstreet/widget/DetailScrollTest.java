/*
 * Builds a DetailScroll around a 1000-pixel-tall child in a 400 by 400 frame and drives it with
 * synthetic finger drags. The calls field records which edge callbacks fire, in order. The
 * callbacks act as a host screen would: onReachTop jumps to 600 and flips the edge flags, and
 * onReachBottom jumps back to 0 and flips them again. Upward drags (390 to 10) end in onReachTop,
 * and downward drags end in onReachBottom only once smooth scrolling is off.
 */
package com.taobao.shopstreet.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DetailScrollTest {
    /**
     * Callback names are appended as space-separated words, so each check compares the whole
     * sequence at once.
     */
    private final StringBuilder calls = new StringBuilder();

    /** A drag past the bottom edge of the detail goes to the comments, one past the top edge back. */
    @Test
    public void edgeOverScrollSnapsBetweenDetailAndComments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DetailScroll scroll = new DetailScroll(activity);
        View content = new View(activity);
        // A 1000-pixel child in a 400-pixel viewport gives a scroll range of 1000 − 400 = 600,
        // which is why 600 is the far end below.
        content.setMinimumHeight(1000);
        scroll.addView(content);
        activity.setContentView(scroll, new ViewGroup.LayoutParams(400, 400));
        // Measuring and laying out by hand fixes the scroll range before the first drag, without
        // waiting for a layout pass.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 400, 400);
        scroll.setHasComments(true);
        scroll.setDetailScrollListener(new DetailCallback() {
            public void onReachTop() {
                calls.append("top ");
                scroll.scrollToY(600);
                scroll.setHasScrollToTop(false);
                scroll.setHasScrollToBottom(true);
            }

            public void onReachBottom() {
                calls.append("bottom ");
                scroll.scrollToY(0);
                scroll.setHasScrollToTop(true);
                scroll.setHasScrollToBottom(false);
            }
        });

        // An upward drag of 190 pixels (390 to 200) only scrolls the detail and fires no callback.
        drag(scroll, 390, 200);
        assertEquals("", calls.toString());
        // Only after further upward drags does onReachTop fire, and it fires exactly once over
        // both.
        drag(scroll, 390, 10);
        drag(scroll, 390, 10);
        assertEquals("top ", calls.toString());
        // scrollToY reaches its target through the main looper, so the offset is only 600 after a
        // second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(600, scroll.getScrollY());

        drag(scroll, 10, 390);
        assertEquals("top ", calls.toString()); // the bar animation is still running
        // With smooth scrolling off, the next downward drags can reach onReachBottom.
        scroll.setSmoothScrolling(false);
        drag(scroll, 10, 390);
        drag(scroll, 10, 390);
        assertEquals("top bottom ", calls.toString());
    }

    /**
     * Sends DOWN at fromY, then ten MOVEs spaced 10 ms apart at evenly interpolated heights, then
     * UP at 120 ms. For example, 390 to 10 moves by (10 − 390) × i / 10 = −38i, which gives 352,
     * 314 and so on down to 10. The x coordinate stays at 200, so every drag is purely vertical.
     */
    private static void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, toY, 0));
    }
}
