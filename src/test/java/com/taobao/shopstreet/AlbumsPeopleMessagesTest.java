/*
 * Opens the album, people and message screens as Robolectric activities against the ServerRule,
 * signs in through AppStart, and checks what the lists and views show and what the server's
 * ShopData records. open takes a screen through setup, or opens whichever activity an Intent
 * started; texts and find walk a view tree; rowTexts renders every adapter row; rows counts rows
 * without footers. Loads are asynchronous, so each check sits in AppStart.waitFor. Taps on rows,
 * dialog items and buttons are followed through the intents they start into the next screen. Some
 * tests clear the active network in the ConnectivityManager shadow to make a request fail, then
 * put the saved network back.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.shopstreet.connectorhelper.CommentRequest;
import com.taobao.shopstreet.connectorhelper.FollowUser;
import com.taobao.shopstreet.connectorhelper.ItemHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerRule;
import stubs.server.ShopData;

/** The album, people and message screens, opened as the app opens them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsPeopleMessagesTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Runs before and after each test, so no session reaches a test from the one before or leaks
     * out of it.
     */
    @Before
    @After
    public void signedOut() {
        AppStart.signOut();
    }

    /**
     * setup takes the activity through create, start and resume until it is visible, so loads
     * started there are already under way when it returns.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    /**
     * Opens the activity named by the intent's component with that same intent, so the extras the
     * app put in reach it; T is inferred at the call, and a mismatched class fails with a
     * ClassCastException there.
     */
    private static <T extends Activity> T open(Intent started) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(started.getComponent().getClassName());
        return open(screen, started);
    }

    /**
     * Depth-first, a TextView's own text before its children's; EditTexts and Buttons are
     * TextViews too, so their text is included.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The shown text view with this text, or null. */
    private static TextView find(View view, String text) {
        // The whole text must match exactly; the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the search at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each row is built fresh by getView with no view to reuse; positions whose getItem is null
     * are skipped.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                found.addAll(texts(list.getAdapter().getView(i, null, list)));
            }
        }
        return found;
    }

    /**
     * Every message list screen used here puts its list under listview_common_list.
     */
    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.listview_common_list);
    }

    /**
     * Gives 0 before an adapter is set, so waitFor can poll before the first load; footers are
     * subtracted, so a count of 11 with one footer gives 10 rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void eachMessageListShowsTheSignedInUsersMessages() throws Exception {
        AppStart.signIn(server, 1001);
        Context app = ShopStreetApp.instance;

        final ListView broadcast = list(open(ShopStreetMessageActivity.class, new Intent(app, ShopStreetMessageActivity.class)));
        waitFor(() -> rows(broadcast) == 3);
        assertTrue(rowTexts(broadcast).toString(), rowTexts(broadcast).contains("冬季穿搭大赛开始啦，快来晒搭配。"));

        Activity onMeScreen = open(CommentsOnMeActivity.class, new Intent(app, CommentsOnMeActivity.class));
        final ListView onMe = list(onMeScreen);
        waitFor(() -> rows(onMe) == 2);
        assertTrue(rowTexts(onMe).containsAll(Arrays.asList("mia", "求链接", "tom", "这条裙子好美！")));
        // mia's comment is on an album: its menu opens the album
        onMe.performItemClick(onMe.getAdapter().getView(0, null, onMe), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // getNextStartedActivity only returns the recorded intent; the album screen itself is not
        // opened.
        Intent opened = shadowOf(onMeScreen).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3001", opened.getStringExtra("aid"));

        Activity mineScreen = open(MyCommentsActivity.class, new Intent(app, MyCommentsActivity.class));
        final ListView mine = list(mineScreen);
        waitFor(() -> rows(mine) == 1);
        assertTrue(rowTexts(mine).toString(), rowTexts(mine).contains("碎花雪纺连衣裙"));
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        // In the own-comments menu, item 0 starts the item detail screen with the item id in iid.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        opened = shadowOf(mineScreen).getNextStartedActivity();
        assertEquals(FrontItemDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("17652001", opened.getStringExtra("iid"));

        final ListView liked = list(open(BeLikedActivity.class, new Intent(app, BeLikedActivity.class)));
        waitFor(() -> rows(liked) == 5);
        assertTrue(rowTexts(liked).toString(), rowTexts(liked).containsAll(Arrays.asList("ken", "很喜欢你发表的宝贝哦")));
    }

    @Test
    public void aFailedPageIsAskedForAgainByTheNextTap() throws Exception {
        AppStart.signIn(server, 1002);
        // Twelve comments from user 1002 on item 17652001, each needing the sid and token; every
        // send must succeed before user 1001 signs in.
        for (int i = 0; i < 12; i++) {
            CommentRequest comment = new CommentRequest();
            comment.setApp(2);
            comment.setType(1);
            comment.setInfoId("17652001");
            comment.setContent("第" + i + "条");
            comment.setSidRequired(true);
            comment.setTokenRequired(true);
            assertTrue(new ApiClient(ShopStreetApp.instance, null, comment).send(null).isSuccess());
        }
        AppStart.signIn(server, 1001);
        final Activity screen = open(CommentsOnMeActivity.class, new Intent(ShopStreetApp.instance, CommentsOnMeActivity.class));
        final ListView onMe = list(screen);
        // Together with two earlier comments there are 14; the first load shows 10 of them.
        waitFor(() -> rows(onMe) == 10);
        View footer = screen.findViewById(R.id.footer_list);

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the next request fails and shows the networkerr toast, which the
        // wait below looks for.
        shadowOf(cm).setActiveNetworkInfo(null);
        footer.performClick();
        waitFor(() -> screen.getString(R.string.networkerr).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(network);
        footer.performClick();
        // The tap after the failure must request the same page again: 10 rows plus the remaining 4
        // give 14.
        waitFor(() -> rows(onMe) == 14);
    }

    @Test
    public void aReplyFromCommentsOnMeIsPostedAndListed() throws Exception {
        AppStart.signIn(server, 1001);
        CommentsOnMeActivity onMe = open(CommentsOnMeActivity.class, new Intent(ShopStreetApp.instance, CommentsOnMeActivity.class));
        final ListView list = list(onMe);
        waitFor(() -> rows(list) == 2);
        // Uses row 0 when its ItemHolder's stats is set, otherwise row 1.
        int row = ((ItemHolder) list.getAdapter().getItem(0)).stats != null ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Menu item 0 starts CommentReplyActivity, which the next line opens with the intent that
        // was started.
        shadowOf(menu).clickOnItem(0);

        final CommentReplyActivity reply = open(shadowOf(onMe).getNextStartedActivity());
        ((EditText) reply.findViewById(R.id.content_common_input)).setText("下次穿给你看");
        reply.findViewById(R.id.button_publish_common_input).performClick();
        // The reply screen finishes once its post is done, so the server has the reply when user
        // 1002's list is read.
        waitFor(() -> reply.isFinishing());

        AppStart.signIn(server, 1002);
        final ListView tomsList = list(open(CommentsOnMeActivity.class, new Intent(ShopStreetApp.instance, CommentsOnMeActivity.class)));
        waitFor(() -> rows(tomsList) > 0);
        // The reply appears on the list of user 1002, prefixed with the target's nick, next to the
        // item's title.
        assertTrue(rowTexts(tomsList).toString(), rowTexts(tomsList).containsAll(Arrays.asList("lily", "回复tom：下次穿给你看", "碎花雪纺连衣裙")));
    }

    @Test
    public void aUserFollowedAfterSigningInIsInTheFollowsListAndARowUnfollows() throws Exception {
        final UserPersonalActivity mia = open(UserPersonalActivity.class,
                new Intent(ShopStreetApp.instance, UserPersonalActivity.class).putExtra("userId", "1003"));
        final TextView follow = (TextView) mia.findViewById(R.id.ta_personal_gzbutton);
        // Waits for the profile to load before the tap, so the tap is handled as a follow, which
        // asks for a login first while signed out.
        waitFor(() -> mia.profile != null);
        follow.performClick();
        Intent login = shadowOf(mia).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppStart.signIn(server, 1001);
        // Delivers RESULT_OK to the request the profile started, as if the login screen had
        // finished; the follow then goes through and the button turns to cancel_follow.
        shadowOf(mia).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitFor(() -> mia.getString(R.string.cancel_follow).equals(follow.getText().toString()));

        final FollowsAndFansActivity follows = open(FollowsAndFansActivity.class,
                new Intent(ShopStreetApp.instance, FollowsAndFansActivity.class).putExtra("follow", true).putExtra("uid", "1001"));
        final ListView list = (ListView) follows.findViewById(R.id.listview_follow);
        waitFor(() -> rows(list) == 3);
        List<String> nicks = new ArrayList<String>();
        int row = -1;
        for (int i = 0; i < rows(list); i++) {
            nicks.add(((FollowUser) list.getAdapter().getItem(i)).nick);
            if ("mia".equals(nicks.get(i))) {
                row = i;
            }
        }
        assertTrue(nicks.toString(), row >= 0);

        View rowView = list.getAdapter().getView(row, null, list);
        // The row's own button unfollows; the FollowUser behind that row must drop myFollow, and
        // the server's follows set for 1001 must lose 1003.
        rowView.findViewById(R.id.button_follow).performClick();
        final FollowUser miaRow = (FollowUser) list.getAdapter().getItem(row);
        waitFor(() -> !miaRow.myFollow);
        assertFalse(server.data().user(1001).follows.contains(1003L));
    }

    @Test
    public void aFollowWhoseProfileDidNotLoadFollows() throws Exception {
        AppStart.signIn(server, 1001);
        ConnectivityManager cm = (ConnectivityManager) ShopStreetApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The profile load fails with the network gone; the network is back before the tap, so the
        // follow goes ahead without a loaded profile.
        shadowOf(cm).setActiveNetworkInfo(null);
        final UserPersonalActivity mia = open(UserPersonalActivity.class,
                new Intent(ShopStreetApp.instance, UserPersonalActivity.class).putExtra("userId", "1003"));
        waitFor(() -> mia.getString(R.string.networkerr).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(network);

        final TextView follow = (TextView) mia.findViewById(R.id.ta_personal_gzbutton);
        follow.performClick();
        waitFor(() -> mia.getString(R.string.cancel_follow).equals(follow.getText().toString()));
        assertTrue(server.data().user(1001).follows.contains(1003L));
    }

    @Test
    public void anAlbumOfACategoryIsOpenedLikedAndCommented() throws Exception {
        AppStart.signIn(server, 1004);
        final AlbumListActivity albums = open(AlbumListActivity.class,
                new Intent(ShopStreetApp.instance, AlbumListActivity.class).putExtra("id", "1").putExtra("name", "穿搭"));
        // Waits until the album list shows the album title, then checks the category name given in
        // the intent became the screen title.
        waitFor(() -> find(albums.getWindow().getDecorView(), "通勤必备") != null);
        assertEquals("穿搭", ((TextView) albums.findViewById(R.id.title_album_list)).getText().toString());
        View row = find(albums.getWindow().getDecorView(), "通勤必备");
        // Climbs from the title text to the nearest ancestor tagged with tag_page, since that view
        // is the clickable album row.
        while (row.getTag(R.id.tag_page) == null) {
            row = (View) row.getParent();
        }
        row.performClick();

        final AlbumDetailActivity album = open(shadowOf(albums).getNextStartedActivity());
        final TextView likes = (TextView) album.findViewById(R.id.album_like_num);
        final TextView title = (TextView) album.findViewById(R.id.album_detailpage_titletv);
        waitFor(() -> "通勤必备".equals(title.getText().toString()));
        String before = likes.getText().toString();
        album.findViewById(R.id.album_like_numlayout).performClick();
        // The like count text must change from its value before the tap.
        waitFor(() -> !before.equals(likes.getText().toString()));
        boolean loved = false;
        for (ShopData.Love love : server.data().loves) {
            // Accumulates over every recorded love, looking for user 1004 liking album 3002, with
            // type 3.
            loved |= love.uid == 1004 && love.type == 3 && love.targetId == 3002;
        }
        assertTrue(loved);

        ((EditText) album.findViewById(R.id.album_detail_comment_edittext)).setText("收藏了");
        album.findViewById(R.id.album_detail_comment_commit).performClick();
        // The comment list is the PullToRefreshListView's inner ListView; its adapter stays null
        // until the first load, hence the null check.
        final ListView comments = ((PullToRefreshListView) album.findViewById(R.id.album_detail_comment_list)).getRefreshableView();
        waitFor(() -> comments.getAdapter() != null && rowTexts(comments).contains("收藏了"));
    }

    @Test
    public void theOwnerRetitlesAndDeletesTheAlbum() throws Exception {
        AppStart.signIn(server, 1001);
        final AlbumDetailActivity album = open(AlbumDetailActivity.class,
                new Intent(ShopStreetApp.instance, AlbumDetailActivity.class).putExtra("aid", "3001").putExtra("uid", "1001"));
        final TextView title = (TextView) album.findViewById(R.id.album_detailpage_titletv);
        waitFor(() -> "春天的碎花".equals(title.getText().toString()));
        album.findViewById(R.id.myalbum_edit_layout).performClick();
        // Menu item 1 of the owner's edit menu starts EditAlbumActivity for a result, its input
        // filled in with the current title.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent edit = shadowOf(album).getNextStartedActivityForResult().intent;
        final EditAlbumActivity editor = open(edit);
        assertEquals("春天的碎花", ((EditText) editor.findViewById(R.id.content_common_input)).getText().toString());
        ((EditText) editor.findViewById(R.id.content_common_input)).setText("春天的小碎花");
        editor.findViewById(R.id.button_publish_common_input).performClick();
        waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Hands the editor's result to the album screen by hand; the title is checked right after,
        // with no wait, so the result must be applied at once.
        shadowOf(album).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("春天的小碎花", title.getText().toString());
        assertEquals("春天的小碎花", server.data().album(3001).title);

        album.findViewById(R.id.myalbum_edit_layout).performClick();
        // Menu item 0 deletes: the screen finishes with a delete extra of true, and the server
        // either no longer has album 3001 or marks it deleted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> album.isFinishing());
        assertTrue(shadowOf(album).getResultIntent().getBooleanExtra("delete", false));
        assertTrue(server.data().album(3001) == null || server.data().album(3001).deleted);
    }

    @Test
    public void theFavoritesCountLovedItemsAndAlbums() throws Exception {
        AppStart.signIn(server, 1001);
        final FavoriteActivity favorites = open(FavoriteActivity.class, new Intent(ShopStreetApp.instance, FavoriteActivity.class)
                .putExtra("uid", "1001").putExtra("num_loves", 3).putExtra("title_text", "我的喜欢"));
        final TextView items = (TextView) favorites.findViewById(R.id.favorite_page_item);
        final TextView albums = (TextView) favorites.findViewById(R.id.favorite_page_album);
        waitFor(() -> items.getText().toString().endsWith("(2)") && albums.getText().toString().endsWith("(1)"));
        assertEquals("我的喜欢", ((TextView) favorites.findViewById(R.id.favorite_page_title)).getText().toString());
    }
}
