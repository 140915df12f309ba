/*
 * Exercises ItemDetailV2Activity in mode 1 for item 17652005 of user 1002, against the test
 * server. It covers loving the item, a show opened from a WeChat message, sharing to WeChat,
 * posting a comment and the owner deleting the item. open signs a user in, builds the screen and
 * waits until the pager holds exactly one page; @Before does this as user 1001, and @After signs
 * out, because the session lives in static Prefs. WeChatStandIn builds the incoming intent and
 * keeps each request the app sends in its sent list.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.connectorhelper.CommentItem;
import com.taobao.shopstreet.widget.ShopDialog;
import com.taobao.shopstreet.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WeChatStandIn;
import com.tencent.mm.sdk.openapi.j;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.server.ServerRule;
import stubs.server.ShopData;

/** The later item detail as WeChat opens it (one item, mode 1), signed in as lily. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class ItemDetailV2ActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by open; theOwnerDeletesTheItem replaces it with a screen opened as the owner.
     */
    private ItemDetailV2Activity activity;

    private void open(long userId) throws Exception {
        AppStart.signIn(server, userId);
        Intent intent = new Intent(ShopStreetApp.instance, ItemDetailV2Activity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("iid", "17652005");
        intent.putExtra("uid", "1002");
        intent.putExtra("isAssemble", false);
        activity = Robolectric.buildActivity(ItemDetailV2Activity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.item_detail_viewpager);
        // The adapter may be unset at first, so it is checked for null before its pages are
        // counted; one page means the single item has loaded.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
    }

    @Before
    public void openTomsBagAsLily() throws Exception {
        open(1001);
    }

    @After
    public void tearDown() {
        AppStart.signOut();
    }

    @Test
    public void theItemIsShownAndLoved() throws Exception {
        activity.findViewById(R.id.detail_common_title_love).performClick();
        waitFor(() -> activity.getString(R.string.love_success).equals(ShadowToast.getTextOfLatestToast()));

        boolean loved = false;
        for (ShopData.Love love : server.data().loves) {
            // Passes if any recorded love is by user 1001, of type 1, on this item; other loves
            // the server holds are ignored.
            loved |= love.uid == 1001 && love.type == 1 && love.targetId == 17652005L;
        }
        assertTrue(loved);
        assertEquals("帆布双肩包", ((TextView) activity.findViewById(R.id.detail_item_title)).getText().toString());
        // The count shows as the number followed by the like label, so 1 after this single love.
        assertEquals("1" + activity.getString(R.string.like),
                ((TextView) activity.findViewById(R.id.detail_item_love_num)).getText().toString());
    }

    @Test
    public void aShowFromWeChatListsItsShopsAndOpensTheOneTapped() throws Exception {
        WXMediaMessage message = new WXMediaMessage();
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "infoId=17652101&userId=1003&shareType=2";
        message.mediaObject = ext;
        Intent fromWeChat = WeChatStandIn.requestIntent(ShopStreetApp.instance, 4, message);
        // WXEntryActivity is only created, not resumed; the screen under test is built from the
        // intent it starts.
        Intent opened = shadowOf(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create().get())
                .getNextStartedActivity();
        final ItemDetailV2Activity show = Robolectric.buildActivity(ItemDetailV2Activity.class, opened).setup().get();
        final ViewPager pager = (ViewPager) show.findViewById(R.id.item_detail_viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals("周末出游穿搭", ((TextView) show.findViewById(R.id.detail_item_title)).getText().toString());

        show.findViewById(R.id.detail_common_title_shop).performClick();
        ShopDialog dialog = (ShopDialog) ShadowDialog.getLatestDialog();
        // The shop list is the first child of the dialog's content view.
        ListView shops = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        List<ShopData.Shop> served = server.data().info(17652101).shops;
        assertEquals(served.size(), shops.getAdapter().getCount());
        for (int i = 0; i < served.size(); i++) {
            // Each row is a map whose name entry must match the server's shops, in the same order.
            assertEquals(served.get(i).name, ((Map) shops.getAdapter().getItem(i)).get("name"));
        }
        // Taps the second shop, at position 1, whose URL the started page must begin with.
        shops.performItemClick(null, 1, 1);

        Intent page = shadowOf(show).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("URL");
        // The shop URL must be followed by further parameters, hence the "&", and these must
        // include the current sid and a ttid.
        assertTrue(url, url.startsWith(served.get(1).url + "&") && url.contains("sid=" + UserSession.getSid())
                && url.contains("ttid="));
    }

    @Test
    public void aShareToWeChatSendsTheItemsPage() {
        // sent is static, so requests left by earlier tests are cleared first.
        WeChatStandIn.sent.clear();
        activity.findViewById(R.id.detail_common_title_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_weixin).performClick();

        assertEquals(1, WeChatStandIn.sent.size());
        j req = WeChatStandIn.sent.get(0);
        assertEquals(0, req.c);
        assertEquals(activity.getString(R.string.share_title_item), req.b.title);
        assertEquals("帆布双肩包", req.b.description);
        String url = ((WXWebpageObject) req.b.mediaObject).webpageUrl;
        assertTrue(url, url.startsWith("http://m.share.example/share/share_ext.htm?"));
        // The page carries the item, its owner 1002 and share type 1, the same ids that open put
        // into the intent.
        assertTrue(url, url.contains("infoId=17652005") && url.contains("userId=1002") && url.contains("shareType=1"));
    }

    @Test
    public void aCommentIsPostedAndListedUnderTheItem() throws Exception {
        activity.findViewById(R.id.detail_common_title_comment).performClick();
        ((EditText) activity.findViewById(R.id.send_comment_bar_edittext)).setText("颜色很正");
        activity.findViewById(R.id.send_comment_bar_commit).performClick();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Taking the headers and footers off the adapter's total leaves only real comments; one
        // means the posted comment has come back.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);

        // The first real row comes right after the header views.
        CommentItem comment = (CommentItem) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("颜色很正", comment.msg);
        assertEquals(1001, comment.userId);
        assertEquals("1" + activity.getString(R.string.comment),
                ((TextView) activity.findViewById(R.id.detail_item_comment_num)).getText().toString());
    }

    @Test
    public void theOwnerDeletesTheItem() throws Exception {
        // Ends the 1001 session that @Before opened, so the screen can be opened again as 1002,
        // the uid given in the intent.
        AppStart.signOut();
        open(1002);
        // The edit controls are shown to the signed-in owner.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_common_title_editlayout).getVisibility());
        activity.findViewById(R.id.detail_common_title_edit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(activity::isFinishing);

        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("delete", false));
        // After the delete, the server no longer holds the item.
        assertNull(server.data().info(17652005));
    }
}
