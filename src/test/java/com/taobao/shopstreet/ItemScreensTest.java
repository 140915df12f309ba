/*
 * Robolectric tests that drive the item screens (search, the category wheel and tabs, item detail,
 * albums, and owner edit and delete) through real activities, then check what they show against
 * the data held by the server rule. Each test builds activities with Robolectric, clicks their
 * views, and polls with AppStart.waitFor or settle() until background work has posted its results
 * to the main looper. A started activity is read back from the shadow of the activity that started
 * it and built by hand from that intent, and results are handed back with receiveResult. Helpers
 * read a list's first page from PagedListCache and its picture cells from the three columns, so
 * assertions compare sets of info ids rather than screen order. Every test begins signed out and
 * signs in a seeded user only where the flow needs one.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.connectorhelper.Album;
import com.taobao.shopstreet.connectorhelper.CommentItem;
import com.taobao.shopstreet.connectorhelper.TagItem;
import com.taobao.shopstreet.widget.ItemList;
import com.taobao.shopstreet.widget.WheelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerRule;
import stubs.server.ShopData;

/** The item screens as the app opens them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class ItemScreensTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own ServerRule.
     * Tests read and change its data through server.data().
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Signing out first is what makes the love click in the detail test start the login screen.
     * Tests that need a user call AppStart.signIn themselves.
     */
    @Before
    public void signedOut() {
        AppStart.signOut();
    }

    /** The menu just opened: the newest showing dialog with a list (a loading dialog may come after it). */
    private static AlertDialog menu() throws Exception {
        // The result is held in a one-element array because the lambda given to waitFor can only
        // capture effectively final locals.
        final AlertDialog[] menu = new AlertDialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Walks from the newest shown dialog back and stops at the first showing AlertDialog
            // that has a list view. For example, with [menu, loading] shown, index 1 (the loading
            // dialog) is skipped unless it has a list, and index 0 (the menu) is taken.
            for (int i = shown.size() - 1; i >= 0 && menu[0] == null; i--) {
                Dialog d = shown.get(i);
                if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) {
                    menu[0] = (AlertDialog) d;
                }
            }
            return menu[0] != null;
        });
        return menu[0];
    }

    /**
     * Runs the main looper 30 times with a 10 ms sleep after each, about 300 ms in all. This lets
     * work finished on background threads post back and have its callbacks run, where there is no
     * single condition to wait for.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The info ids the list shows: one picture per item of its first page. */
    private static TreeSet<String> shown(ItemList list) {
        // A TreeSet makes the comparison independent of the order the items arrived in, and it
        // collapses duplicates.
        TreeSet<String> ids = new TreeSet<String>();
        // The list's cache is looked up under the list's hashCode written in decimal. A page 1
        // that is still null (not loaded) gives an empty set.
        List<?> page = PagedListCache.getInstance(Integer.toString(list.hashCode())).getPage(1);
        if (page != null) {
            for (Object item : page) {
                // Each TagItem's subtitle holds the info id as a string, the same form matches()
                // builds from the server data.
                ids.add(((TagItem) item).subtitle);
            }
        }
        return ids;
    }

    /**
     * Collects the item_image view of every cell in the left, middle and right columns. Its size
     * is the number of pictures laid out; for example, 3 + 2 + 2 cells gives 7.
     */
    private static List<View> pictures(ItemList list) {
        List<View> views = new ArrayList<View>();
        for (int column : new int[] {R.id.item_list_left, R.id.item_list_middle, R.id.item_list_right}) {
            ViewGroup group = (ViewGroup) list.findViewById(column);
            for (int i = 0; i < group.getChildCount(); i++) {
                views.add(group.getChildAt(i).findViewById(R.id.item_image));
            }
        }
        return views;
    }

    /**
     * The expected search result worked out from the server data: infos not deleted whose title
     * followed by desc contains the keyword, as decimal ids to compare with shown().
     */
    private TreeSet<String> matches(String keyword) {
        TreeSet<String> ids = new TreeSet<String>();
        for (ShopData.Info i : server.data().infos) {
            if (!i.deleted && (i.title + i.desc).contains(keyword)) {
                ids.add(Long.toString(i.infoId));
            }
        }
        return ids;
    }

    /**
     * Opens SearchActivity and checks that a blank keyword starts nothing. It then searches for
     * the keyword, opens the item list the search starts, and returns that ItemList once at least
     * one picture is laid out.
     */
    private ItemList openSearch(String keyword) throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.edittext_search);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // Three spaces, sent both by the button and by Enter, must be refused; the assertNull
        // below finds no activity started by either.
        input.setText("   ");
        search.findViewById(R.id.button_search).performClick();
        input.dispatchKeyEvent(enter);
        assertNull(shadowOf(search).getNextStartedActivity());

        input.setText(keyword);
        // Enter on the keyboard searches as the button does
        input.dispatchKeyEvent(enter);
        // getNextStartedActivity consumes the intent, so the button click below is checked on an
        // intent of its own.
        assertEquals(keyword, shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
        search.findViewById(R.id.button_search).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ItemListActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the started intent but does not start the activity, so the list
        // screen is built from the captured intent.
        Activity list = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
        final ItemList items = list.findViewById(R.id.itemlist_item_cat);
        waitFor(() -> pictures(items).size() > 0);
        assertEquals(keyword, ((TextView) list.findViewById(R.id.title_item_cat)).getText().toString());
        return items;
    }

    @Test
    public void aSearchListsTheServersMatches() throws Exception {
        ItemList items = openSearch("连衣裙");

        // Compared both ways: page 1 holds exactly the server's matches, and there is one picture
        // per match, so all of them fit on the first page.
        assertEquals(matches("连衣裙"), shown(items));
        assertEquals(matches("连衣裙").size(), pictures(items).size());

        // an item deleted from its detail leaves the list it was opened from
        pictures(items).get(0).performClick();
        // The detail is started for a result, so the deletion is reported back as RESULT_OK with
        // delete=true. That is the result FrontItemDetailActivity gives in
        // theOwnerEditsAndDeletesTheItem.
        Intent detail = shadowOf((Activity) items.getContext()).getNextStartedActivityForResult().intent;
        // The deletion is made directly on the server data, on the first id in the set's string
        // order. That need not be the picture clicked, because the list only has to reload what
        // the server now returns.
        server.data().info(Long.parseLong(matches("连衣裙").first())).deleted = true;
        shadowOf((Activity) items.getContext()).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("delete", true));
        // matches() is evaluated again on each poll, so it now has one id fewer. The list must
        // reload to that set and lay out one fewer picture.
        waitFor(() -> shown(items).equals(matches("连衣裙")) && pictures(items).size() == matches("连衣裙").size());
    }

    @Test
    public void aCategoryChosenOnTheWheelListsItsItems() throws Exception {
        // The controller is kept so the activity can be paused at the end, which is when the
        // chosen group is written to Prefs.
        ActivityController<ItemCategoryActivity> controller = Robolectric.buildActivity(ItemCategoryActivity.class).setup();
        ItemCategoryActivity categories = controller.get();
        final ViewGroup left = categories.findViewById(R.id.view_item_category_secondary_left);
        // The secondary columns are empty until the categories have loaded.
        waitFor(() -> left.getChildCount() > 0);
        WheelView wheel = categories.findViewById(R.id.list_primary_category);
        // Index 1 on the primary wheel is group 200, as the Prefs check at the end confirms.
        // settle() lets the wheel's change handling and the refill of the columns run.
        wheel.setCurrentItem(1);
        settle();
        // group 200 (鞋包): 单鞋 on the left, 双肩包 on the right, 手提包 on the left
        assertEquals(2, left.getChildCount());
        // The first entry on the left starts a list of type 4 for tag 201.
        left.getChildAt(0).performClick();

        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("type", 0));
        assertEquals("201", intent.getStringExtra("tagId"));
        // Built from the intent the category screen started, as in openSearch.
        Activity list = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
        final ItemList items = list.findViewById(R.id.itemlist_item_cat);
        waitFor(() -> pictures(items).size() > 0);
        // the seed's two items of 单鞋
        TreeSet<String> expected = new TreeSet<String>(Arrays.asList("17652003", "17652014"));
        // shown() reads only page 1, so this also checks that no other items share the first page.
        assertEquals(expected, shown(items));

        // the group on the wheel is kept for the items tab
        controller.pause();
        // Pausing stores the wheel index and the group id as strings, which are read back here
        // through Prefs.
        assertEquals("1", Prefs.getInstance().getString("current_tag_index"));
        assertEquals("200", Prefs.getInstance().getString("current_tag_id"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Counts the server's loves of type 1 on infoId; in AppApi, type 1 is a love of an item and
     * type 3 a love of an album.
     */
    private int loves(long infoId) {
        int n = 0;
        for (ShopData.Love l : server.data().loves) {
            n += l.type == 1 && l.targetId == infoId ? 1 : 0;
        }
        return n;
    }

    /**
     * Two loadNextPage calls are made back to back, before either answer can arrive. With a page
     * size of 1, honouring both would leave a page 2. The test waits for two answers with what ==
     * 1 and then expects page 2 to be null, so the page was kept once.
     */
    @Test
    public void aNextPageAskedForTwiceAtOnceIsKeptOnce() throws Exception {
        PagedListCache loader = PagedListCache.getInstance("twice");
        loader.setDataType(1);
        loader.setKeyword("连衣裙");
        loader.setPageSize(1);
        final int[] answers = new int[1];
        // A handler on the main looper counts the answers; messages with any other what are not
        // counted.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                answers[0] += msg.what == 1 ? 1 : 0;
            }
        };
        loader.loadNextPage(handler);
        loader.loadNextPage(handler);
        waitFor(() -> answers[0] == 2);
        assertNull(loader.getPage(2));
        loader.release("twice");
    }

    @Test
    public void anItemOpenedLovedAndCommentedShowsBothInTheNextAnswer() throws Exception {
        // Picks the picture whose tag_page_index is 1. The loop does not break, so the last such
        // picture is kept.
        ItemList items = openSearch("连衣裙");
        View first = null;
        for (View v : pictures(items)) {
            if (((Integer) v.getTag(R.id.tag_page_index)) == 1) {
                first = v;
            }
        }
        first.performClick();
        Intent intent = shadowOf((Activity) items.getContext()).getNextStartedActivity();
        final ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        // Waits until the detail pager holds two page views before swiping to index 1.
        waitFor(() -> detail.pageViews.size() == 2);
        // The loader's current entry is the item the list opened, and its subtitle is the info id.
        TagItem opened = (TagItem) PagedListCache.getInstance(intent.getStringExtra("loader")).getCurrent();
        assertEquals(server.data().info(Long.parseLong(opened.subtitle)).title, detail.titleView.getText().toString());

        // swiping on to the next item of the list
        ViewPager pager = detail.findViewById(R.id.item_detailpage_viewpager);
        // A smooth scroll does not finish by itself here. The loop below advances the clock 16 ms
        // per frame for 100 frames, 1.6 s in all, and calls computeScroll each time to move the
        // scroller.
        pager.setCurrentItem(1, true);
        // the frames of the pager's scroll
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        settle();
        // After the page change, the loader's current entry has moved to the next item, whose
        // server title the detail must now show.
        TagItem second = (TagItem) PagedListCache.getInstance(intent.getStringExtra("loader")).getCurrent();
        final ShopData.Info item = server.data().info(Long.parseLong(second.subtitle));
        assertEquals(item.title, detail.titleView.getText().toString());
        // The view of the page now shown holds the love and comment controls used below.
        final View view = (View) detail.pageViews.get(detail.currentIndex);
        // The count is read from the server before the click, so the expected label starts with
        // before + 1.
        final int lovesBefore = loves(item.infoId);

        // signed out, love asks for the login screen first and goes on once it answers
        view.findViewById(R.id.item_detail_love_layout).performClick();
        // Being signed out, the love click starts LoginActivity instead of sending the love.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // User 1004 is signed in before the login result is delivered, so the pending love goes on
        // under that session. The result intent carries no extras.
        AppStart.signIn(server, 1004);
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(view, R.id.item_detail_love_num).startsWith((lovesBefore + 1) + ""));

        ((EditText) view.findViewById(R.id.item_detail_comment_edittext)).setText("颜色很正");
        view.findViewById(R.id.item_detail_comment_commit).performClick();
        // The test expects the count to read 1, this being the only comment on that item.
        waitFor(() -> text(view, R.id.item_detail_comment_num).startsWith("1"));

        // the item opened again on its own
        Intent one = new Intent(detail, FrontItemDetailActivity.class);
        // A new FrontItemDetailActivity asks the server again, so its love count, comment count
        // and comment list show what was stored, not what the first screen displayed.
        one.putExtra("iid", Long.toString(item.infoId));
        one.putExtra("uid", Long.toString(item.uid));
        final FrontItemDetailActivity front = Robolectric.buildActivity(FrontItemDetailActivity.class, one).setup().get();
        // The comments sit in the ListView inside the PullToRefreshListView.
        final ListView comments = (ListView) ((PullToRefreshListView) front.findViewById(R.id.item_detail_comment_list)).getRefreshableView();
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0);
        assertEquals(item.title, text(front.getWindow().getDecorView(), R.id.front_item_detail_titletv));
        assertTrue(text(front.getWindow().getDecorView(), R.id.item_detail_love_num).startsWith((lovesBefore + 1) + ""));
        assertTrue(text(front.getWindow().getDecorView(), R.id.item_detail_comment_num).startsWith("1"));
        CommentItem posted = null;
        // Scans every row for the posted text. The last matching CommentItem wins, and rows of
        // other kinds are skipped.
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            Object row = comments.getAdapter().getItem(i);
            posted = row instanceof CommentItem && "颜色很正".equals(((CommentItem) row).msg) ? (CommentItem) row : posted;
        }
        // The nick is that of the user signed in above (1004).
        assertEquals("ken", posted.nick);
    }

    /**
     * Opens FrontItemDetailActivity for infoId with the owner's uid taken from the server data,
     * and returns once the title is filled in.
     */
    private FrontItemDetailActivity openItem(long infoId) throws Exception {
        Intent intent = new Intent(ShopStreetApp.instance, FrontItemDetailActivity.class);
        intent.putExtra("iid", Long.toString(infoId));
        intent.putExtra("uid", Long.toString(server.data().info(infoId).uid));
        final FrontItemDetailActivity front = Robolectric.buildActivity(FrontItemDetailActivity.class, intent).setup().get();
        waitFor(() -> text(front.getWindow().getDecorView(), R.id.front_item_detail_titletv).length() > 0);
        return front;
    }

    @Test
    public void anItemAddedToANewAlbumAndToAnOldOne() throws Exception {
        // User 1001 signs in, so the new album is made under uid 1001.
        AppStart.signIn(server, 1001);
        FrontItemDetailActivity front = openItem(17652004);
        front.findViewById(R.id.item_detail_joinalbum_layout).performClick();
        // Menu entry 1 starts CreateAlbumActivity; entry 0, used further down, starts
        // ChooseAlbumActivity.
        shadowOf(menu()).clickOnItem(1);
        Intent intent = shadowOf(front).getNextStartedActivity();
        final CreateAlbumActivity create = Robolectric.buildActivity(CreateAlbumActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.content_common_input)).setText(" 冬天的外套 ");
        // The title was entered with spaces on both sides; saveAlbum trims it, so the stored title
        // has none.
        create.findViewById(R.id.button_publish_common_input).performClick();
        waitFor(create::isFinishing);
        // The new album is the last one in the server's list, and it must hold just this item.
        ShopData.Album made = server.data().albums.get(server.data().albums.size() - 1);
        assertEquals("冬天的外套", made.title);
        assertEquals(1001, made.uid);
        assertEquals(Arrays.asList(17652004L), made.infoIds);

        front.findViewById(R.id.item_detail_joinalbum_layout).performClick();
        shadowOf(menu()).clickOnItem(0);
        intent = shadowOf(front).getNextStartedActivity();
        final ChooseAlbumActivity choose = Robolectric.buildActivity(ChooseAlbumActivity.class, intent).setup().get();
        final ListView albums = choose.findViewById(R.id.listview_common_list);
        waitFor(() -> albums.getAdapter() != null);
        // row stays -1 if album 3001 is not among the adapter's items; otherwise the last matching
        // position is kept.
        int row = -1;
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            Object album = albums.getAdapter().getItem(i);
            row = album instanceof Album && "3001".equals(((Album) album).albumId) ? i : row;
        }
        albums.performItemClick(null, row, row);
        waitFor(choose::isFinishing);
        assertTrue(server.data().album(3001).infoIds.contains(17652004L));
    }

    /**
     * The subtitle (info id) of page 1's first entry, or null until page 1 has loaded. It tells
     * which sort order the list is showing.
     */
    private static String firstShown(ItemList list) {
        List<?> page = PagedListCache.getInstance(Integer.toString(list.hashCode())).getPage(1);
        return page == null ? null : ((TagItem) page.get(0)).subtitle;
    }

    @Test
    public void aCategoryTabListsHottestOrNewestAndNarrowsToASubCategory() throws Exception {
        // Opens the list as a category tab does: type 1 with tabId 1.
        Intent intent = new Intent(ShopStreetApp.instance, ItemListActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("tabId", "1");
        final ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
        final ItemList items = list.findViewById(R.id.itemlist_item_cat);
        // 17652001 first marks the initial order; after the zuixin_item_cat click, 17652012 comes
        // first.
        waitFor(() -> "17652001".equals(firstShown(items)));
        assertEquals("女装", list.titleView.getText().toString());
        assertEquals(5, shown(items).size());

        list.findViewById(R.id.zuixin_item_cat).performClick();
        waitFor(() -> "17652012".equals(firstShown(items)));

        // Clicking the title opens a chooser dialog. Position 1 narrows the list to a sub-category
        // with two items and makes its name the title.
        list.titleView.performClick();
        ListView chooser = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_cat_chooser_listview);
        chooser.performItemClick(null, 1, 1);
        waitFor(() -> shown(items).size() == 2);
        assertEquals(new TreeSet<String>(Arrays.asList("17652001", "17652007")), shown(items));
        assertEquals("连衣裙", list.titleView.getText().toString());
    }

    @Test
    public void theOwnerEditsAndDeletesTheItem() throws Exception {
        AppStart.signIn(server, 1001);
        final FrontItemDetailActivity front = openItem(17652013);
        front.findViewById(R.id.item_detail_edit_layout).performClick();
        // Menu entry 1 opens EditItemActivity for a result; entry 0, used further down, deletes
        // the item.
        shadowOf(menu()).clickOnItem(1);
        Intent intent = shadowOf(front).getNextStartedActivityForResult().intent;
        ActivityController<EditItemActivity> controller = Robolectric.buildActivity(EditItemActivity.class, intent).setup();
        EditItemActivity edit = controller.get();
        ((EditText) edit.findViewById(R.id.content_common_input)).setText("洗过一次，依旧很软");
        edit.findViewById(R.id.button_publish_common_input).performClick();
        waitFor(edit::isFinishing);
        assertEquals("洗过一次，依旧很软", server.data().info(17652013).desc);
        // Robolectric does not pass one built activity's result to another, so the test hands the
        // edit screen's result code and intent to the item screen. The item screen then shows the
        // new description.
        shadowOf(front).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("洗过一次，依旧很软", text(front.getWindow().getDecorView(), R.id.item_detail_desc_tv));

        front.findViewById(R.id.item_detail_edit_layout).performClick();
        shadowOf(menu()).clickOnItem(0);
        // Deleting finishes the item screen with RESULT_OK and delete=true, the result the item
        // list handles in aSearchListsTheServersMatches.
        waitFor(front::isFinishing);
        assertNull(server.data().info(17652013));
        assertEquals(Activity.RESULT_OK, shadowOf(front).getResultCode());
        assertTrue(shadowOf(front).getResultIntent().getBooleanExtra("delete", false));
    }

    @Test
    public void theOwnerFollowedAndOpenedAndTheItemBought() throws Exception {
        AppStart.signIn(server, 1004);
        FrontItemDetailActivity front = openItem(17652004);
        // item_detail_gz follows the item's owner; afterwards the server data lists 1002 among the
        // follows of user 1004.
        front.findViewById(R.id.item_detail_gz).performClick();
        waitFor(() -> server.data().user(1004).follows.contains(1002L));

        front.findViewById(R.id.item_detail_headimage).performClick();
        Intent owner = shadowOf(front).getNextStartedActivity();
        assertEquals(UserPersonalActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals("1002", owner.getStringExtra("userId"));

        // The price opens ShoppingActivity, which loads the item's wap page with the session id
        // from Prefs in its query.
        front.findViewById(R.id.item_detail_price).performClick();
        Intent buy = shadowOf(front).getNextStartedActivity();
        Activity shopping = Robolectric.buildActivity(ShoppingActivity.class, buy).setup().get();
        String url = shadowOf((WebView) shopping.findViewById(R.id.shopping_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://m.shop.example/item.htm?id=2100004&"));
        assertTrue(url, url.contains("sid=" + Prefs.getInstance().getString("sid")));
    }

    @Test
    public void aCategoryTabWithoutCategoriesEndsItsLoading() throws Exception {
        // Tab 9 has no categories. The screen must show its hint, hide the list and close its
        // loading dialog.
        Intent intent = new Intent(ShopStreetApp.instance, ItemListActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("tabId", "9");
        final Activity list = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
        waitFor(() -> list.findViewById(R.id.hinttext_item_cat).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.itemlist_item_cat).getVisibility());
        // The latest dialog is taken to be the loading one, and it must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
