/*
 * Opens ActivityActivity for event 501 while signed out and checks the title and the newest
 * comment. It then posts a comment: the first tap asks for LoginActivity with request code 13.
 * After signing in and returning RESULT_OK, the text still in the input is posted and shown at the
 * top of the list. Tapping an existing comment then turns the next post into a reply that names
 * that comment's author.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.shopstreet.connectorhelper.CommentItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.ServerRule;

/** An event as the front page opens it (id of the banner's event), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class ActivityActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Comment rows sit after the list's header views, so index 0 is the first comment. The adapter
     * item is read as a CommentItem.
     */
    private static CommentItem comment(ListView list, int index) {
        return (CommentItem) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
    }

    @Test
    public void aCommentPostedAfterSignInAndAReplyAreListed() throws Exception {
        AppStart.signOut();
        Intent open = new Intent(ShopStreetApp.instance, ActivityActivity.class);
        open.putExtra("id", "501");
        final ActivityActivity event = Robolectric.buildActivity(ActivityActivity.class, open).setup().get();
        final ListView list = ((PullToRefreshListView) event.findViewById(R.id.activity_comment_list)).getRefreshableView();
        // Comments load asynchronously, so the wait ends once the adapter holds at least one row
        // beyond the headers.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals("冬季穿搭大赛", ((TextView) event.findViewById(R.id.activity_titletv)).getText().toString());
        assertEquals("期待结果", comment(list, 0).msg);

        EditText input = (EditText) event.findViewById(R.id.activity_comment_edittext);
        input.setText("我也来晒一套");
        event.findViewById(R.id.activity_comment_commit).performClick();
        ShadowActivity.IntentForResult login = shadowOf(event).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(13, login.requestCode);

        // Signs in as user 1003 before the login result is delivered, so the screen finds a
        // session when it handles RESULT_OK.
        AppStart.signIn(server, 1003);
        shadowOf(event).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> "我也来晒一套".equals(comment(list, 0).msg));
        assertEquals("mia", comment(list, 0).nick);
        // The count label must read 3 after the new comment is added.
        assertEquals("3条评论", ((TextView) event.findViewById(R.id.activity_comment_num)).getText().toString());

        // a tap on tom's comment makes the next one a reply to him
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        input.setText("一起加油");
        event.findViewById(R.id.activity_comment_commit).performClick();
        waitFor(() -> "回复tom：一起加油".equals(comment(list, 0).msg));
    }
}
