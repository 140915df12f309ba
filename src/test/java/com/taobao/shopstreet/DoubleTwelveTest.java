/*
 * Exercises MyDoubleTwelve and SingleItemActivityFor1212 with Robolectric against the ServerRule,
 * checking what they show and what the server's ShopData records. Before each test the session is
 * signed out and three Prefs keys are removed, the wish-list refresh flag and two keys kept for
 * user 1001, so one test's stored state can't reach the next. openMine opens the screen and waits
 * for the nick and wish list, then moves the main looper clock on one second at a time until
 * redPacketPanel.a() returns true. The tests cover adding an item while signed out, checking in,
 * paging the wish list on pull-up, and taking the red packet once.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.shopstreet.c.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.ServerRule;

/** My 12.12 and the 12.12 item card, as the app opens them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class DoubleTwelveTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signedOut() {
        AppStart.signOut();
        for (String key : new String[] {"refresh_wish_list", "1001_mark_red_packet", "1001_double_twelve_time"}) {
            Prefs.getInstance().removeAndCommit(key);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The first wait needs both the nick and the wish list data, so all later checks see the
     * loaded screen.
     */
    private MyDoubleTwelve openMine() throws Exception {
        final MyDoubleTwelve mine = Robolectric.buildActivity(MyDoubleTwelve.class).setup().get();
        waitFor(() -> "lily".equals(text(mine, R.id.text_nick)) && mine.wishListData != null);
        // the entrance answer is applied a second after it arrives
        waitFor(() -> {
            // idleFor moves the looper's clock forward by a second and runs what was posted with a
            // delay, which plain idling would never reach.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return mine.redPacketPanel.a();
        });
        return mine;
    }

    @Test
    public void anItemAddedAfterSignInIsListedInMyWishList() throws Exception {
        Intent open = new Intent(ShopStreetApp.instance, SingleItemActivityFor1212.class);
        open.putExtra("itemId", 4100002L);
        open.putExtra("tagId", 9102L);
        final SingleItemActivityFor1212 card = Robolectric.buildActivity(SingleItemActivityFor1212.class, open).setup().get();
        // The item widget turns visible once the card for item 4100002 under tag 9102 has loaded.
        waitFor(() -> card.findViewById(R.id.detail_for1212_itemwidget).getVisibility() == View.VISIBLE);

        card.findViewById(R.id.detail_for1212_addtomy).performClick();
        ShadowActivity.IntentForResult login = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Adding while signed out starts LoginActivity for a result with request code 1212.
        assertEquals(1212, login.requestCode);

        AppStart.signIn(server, 1001);
        shadowOf(card).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> "已加入我的双12".equals(ShadowToast.getTextOfLatestToast()));
        // After the login result the add goes through, the success toast shows, and
        // refresh_wish_list is set for the wish-list screen.
        assertTrue(Prefs.getInstance().getBoolean("refresh_wish_list", false));

        MyDoubleTwelve mine = openMine();
        assertEquals("3", text(mine, R.id.total_wish_list));
        ViewGroup left = (ViewGroup) mine.findViewById(R.id.view_left_content_my_double_twelve);
        TextView newest = (TextView) left.getChildAt(0).findViewById(R.id.text_tag_item_my_double_twelve);
        // The list now counts 3, and the newest item is the first child of the left column.
        assertTrue(newest.getText().toString().endsWith("双12特惠款2"));
    }

    @Test
    public void aCheckInChangesTheProfile() throws Exception {
        AppStart.signIn(server, 1001);
        MyDoubleTwelve mine = openMine();
        mine.redPacketPanel.a(false, false);
        // The grade starts at 0; after checking in, the amount shows 2 and the button no longer
        // takes taps.
        assertEquals("0", text(mine, R.id.grade_my_double_twelve));
        assertTrue(mine.checkInButton.isShown());

        mine.findViewById(R.id.button_check_in).performClick();
        final MyDoubleTwelve checking = mine;
        waitFor(() -> checking.checkInRedPacketView != null);
        assertEquals("2元", text(mine, R.id.amount_check_in));
        assertFalse(mine.checkInButton.isClickable());

        // Opening the screen again shows grade 1 from the server, so the check-in was stored, not
        // only shown.
        MyDoubleTwelve again = openMine();
        assertEquals("1", text(again, R.id.grade_my_double_twelve));
        assertFalse(again.checkInButton.isClickable());
    }

    @Test
    public void theWishListPagesOnPullUp() throws Exception {
        AppStart.signIn(server, 1001);
        // Ten more items, 4100005 to 4100014, make 12 in all; the first load shows 10 across both
        // columns.
        for (long item = 4100005; item <= 4100014; item++) {
            server.data().wishLists.get(1001L).add(item);
        }
        final MyDoubleTwelve mine = openMine();
        final ViewGroup left = (ViewGroup) mine.findViewById(R.id.view_left_content_my_double_twelve);
        final ViewGroup right = (ViewGroup) mine.findViewById(R.id.view_right_content_my_double_twelve);
        assertEquals("12", text(mine, R.id.total_wish_list));
        assertEquals(10, left.getChildCount() + right.getChildCount());

        // the page is asked for off the main thread: HttpURLConnection asks the cookie handler on the asking thread
        final boolean[] askedOnMain = new boolean[1];
        // The handler records whether any HTTP request consults it on the main looper's thread.
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                askedOnMain[0] |= Looper.myLooper() == Looper.getMainLooper();
                return Collections.emptyMap();
            }

            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            mine.onPullUpToRefresh(null);
            waitFor(() -> left.getChildCount() + right.getChildCount() == 12);
        } finally {
            // Put back in finally so later tests don't run with this handler.
            CookieHandler.setDefault(null);
        }
        assertFalse(askedOnMain[0]);
        // With all 12 shown, a further pull-up shows the no_more_items toast at once; it is
        // checked with no wait.
        mine.onPullUpToRefresh(null);
        assertEquals(mine.getString(R.string.no_more_items), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRedPacketIsTakenOnce() throws Exception {
        AppStart.signIn(server, 1001);
        final MyDoubleTwelve mine = openMine();
        mine.findViewById(R.id.button_get_red_packet1).performClick();
        waitFor(() -> mine.findViewById(R.id.view_get_red_packet1_success).getVisibility() == View.VISIBLE);
        assertEquals("5元", text(mine, R.id.amount_get_red_packet1));
        // Taking the first red packet shows 5 and records 5 against user 1001 on the server.
        assertEquals(5, (int) server.data().couponsGot.get(1001L));

        final MyDoubleTwelve again = Robolectric.buildActivity(MyDoubleTwelve.class).setup().get();
        // with the red packet taken, the entrance answer brings the price notice instead
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return again.findViewById(R.id.view_msg_my_double_twelve).getVisibility() == View.VISIBLE;
        });
        // A new screen after the red packet is taken shows the message view and redPacketPanel.a()
        // returns false.
        assertFalse(again.redPacketPanel.a());
    }
}
