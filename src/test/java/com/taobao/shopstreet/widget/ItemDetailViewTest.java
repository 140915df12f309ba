/*
 * Tests ItemDetailView against the replacement server. The test thread sends requests
 * synchronously through ApiClient, while the view loads comments on its own. The test then polls,
 * draining the main looper, until the comment list reaches the expected count. signIn stores a
 * session the stub server knows in Prefs and marks the app logged in. host clears any earlier
 * login and builds a fresh host activity before each test.
 */
package com.taobao.shopstreet.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.connectorhelper.BaseApiRequest;
import com.taobao.shopstreet.connectorhelper.CommentRequest;
import com.taobao.shopstreet.connectorhelper.ItemDetailRequest;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ServerRule;

/** An item's detail as its screens show it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class ItemDetailViewTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * A fresh host activity for the detail view is built before each test.
     */
    private Activity activity;

    @Before
    public void host() {
        // Clears login info so that a session from an earlier test cannot leak into this one.
        UserSession.clearLoginInfo();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void signIn(long userId) {
        // The sid comes from the stub server's own signIn for this user, so requests that require
        // a sid carry one the server accepts.
        Prefs.getInstance().putString("sid", server.data().signIn(userId).sid);
        Prefs.getInstance().putString("user_id", Long.toString(userId));
        ShopStreetApp.loggedIn = true;
    }

    private static Object send(BaseApiRequest request) {
        // The parsed response comes back directly on the calling thread, and callers cast it to
        // the response type they expect.
        return new ApiClient(ShopStreetApp.instance, null, request).send(null);
    }

    private static ItemDetailResponse detail(String iid) {
        ItemDetailRequest request = new ItemDetailRequest(iid, null, 0, 0);
        // Sending the session lets the server answer for the signed-in user, which the loved check
        // in the love test relies on.
        request.setSidRequired(true);
        return (ItemDetailResponse) send(request);
    }

    private static int comments(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // With headers or footers attached, ListView wraps the real adapter. Unwrapping it counts
        // comment rows only. A null adapter, before the view has set one, counts as 0.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives the condition 10 s. Each round drains the main looper and then sleeps 20 ms so
        // that worker threads can progress, and the loop fails with "timed out" once the deadline
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pullingTheCommentsLoadsTheirNextPage() throws Exception {
        signIn(1002);
        // Eleven comments are one more than the first page holds: the view first shows 10, and the
        // refresh brings the eleventh.
        for (int i = 0; i < 11; i++) {
            CommentRequest comment = new CommentRequest();
            comment.setApp(2);
            comment.setType(1);
            comment.setInfoId("17652002");
            comment.setContent("第" + i + "条");
            comment.setSidRequired(true);
            comment.setTokenRequired(true);
            send(comment);
        }
        ItemDetailView view = new ItemDetailView(activity, detail("17652002"), null);
        activity.setContentView(view);
        // The comments live in the ListView inside the pull-to-refresh wrapper, not in the wrapper
        // itself.
        final ListView list = ((PullToRefreshListView) view.findViewById(R.id.item_detail_comment_list))
                .getRefreshableView();

        await(() -> comments(list) == 10);
        // Called as a pull would call it, this loads the next page and takes the count from 10 to
        // 11.
        view.onRefresh(null);
        await(() -> comments(list) == 11);
    }

    @Test
    public void aLoveAndAFirstCommentReachTheServer() throws Exception {
        signIn(1002);
        ItemDetailResponse item = detail("17652007");
        // The love count before the click, used to check the server's count afterwards.
        int loves = item.loveNum;
        final ItemDetailView view = new ItemDetailView(activity, item, null);
        activity.setContentView(view);

        view.findViewById(R.id.item_detail_love_layout).performClick();
        // The love layout becomes clickable again once its request has finished, so this waits for
        // the love to reach the server before commenting.
        await(() -> view.findViewById(R.id.item_detail_love_layout).isClickable());
        view.commentEdit.setText("同款求链接");
        view.findViewById(R.id.item_detail_comment_commit).performClick();
        final ListView list = ((PullToRefreshListView) view.findViewById(R.id.item_detail_comment_list))
                .getRefreshableView();
        // One row means the item had no comments before, and the server's commentNum of 1 confirms
        // it below.
        await(() -> comments(list) == 1);

        // A fresh fetch reads the server's state rather than what the view shows.
        ItemDetailResponse next = detail("17652007");
        assertTrue(next.loved);
        assertEquals(loves + 1, next.loveNum);
        assertEquals(1, next.commentNum);
    }
}
