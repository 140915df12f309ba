/*
 * Sends the app's request objects through ApiClient to the local server and casts the results to
 * their types, covering paging, following, comments, token renewal and a refusal. A sign-in is
 * made on the server's data, and the returned sid is put into Prefs under the key the requests
 * use. Each test starts with the login info cleared, so no sid from another test is sent.
 */
package com.taobao.shopstreet.connectorhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.ShopTokenManager;
import com.taobao.shopstreet.c.UserSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ServerRule;
import stubs.server.ShopData;

/** The app's requests through ApiClient against the replacement server (reached through the proxy setting). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class RequestsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signedOut() {
        UserSession.clearLoginInfo();
    }

    private String signIn(long userId) {
        // The server creates the session, and its sid is what gets stored as the login.
        String sid = server.data().signIn(userId).sid;
        Prefs.getInstance().putString("sid", sid);
        return sid;
    }

    private static ApiResult2 send(BaseApiRequest request) {
        return new ApiClient(ShopStreetApp.instance, null, request).send(null);
    }

    private static <T extends BaseApiRequest> T signed(T request) {
        // Marks the request as one that needs both the session and the token.
        request.setSidRequired(true);
        request.setTokenRequired(true);
        return request;
    }

    @Test
    public void searchPagesThroughTheItems() {
        SearchRequest search = new SearchRequest();
        search.setPageSize(5);
        TagItemsResult first = (TagItemsResult) send(search);
        search.setPage(2);
        TagItemsResult second = (TagItemsResult) send(search);

        assertEquals(1, first.currentPage);
        assertEquals(2, second.currentPage);
        // With 5 items per page and 3 pages, the seed holds between 11 and 15 matching items.
        assertEquals(3, first.totalPage);
        assertEquals(5, second.items.size());
        // The last item of page 1 differs from the first item of page 2, so the second request
        // moved on and did not repeat page 1.
        assertNotEquals(((TagItem) first.items.get(4)).subtitle, ((TagItem) second.items.get(0)).subtitle);
    }

    @Test
    public void aFollowShowsInTheFansList() {
        signIn(1004);
        FollowListRequest fans = new FollowListRequest();
        fans.setUid("1002");
        // The fans list is read before the follow, so the check below holds whatever the seed's
        // count is.
        int before = ((FollowListResult) send(fans)).users.size();

        FollowActionRequest follow = signed(new FollowActionRequest());
        follow.setFollowUserId("1002");
        // Type 1 is the action that adds a follow, as the longer list below shows.
        follow.setType(1);
        assertTrue(send(follow).isSuccess());

        FollowListResult after = (FollowListResult) send(fans);
        assertEquals(before + 1, after.users.size());
        // The new follower appears last in the list.
        assertEquals("ken", ((FollowUser) after.users.get(after.users.size() - 1)).nick);
    }

    @Test
    public void aPostedCommentIsListed() {
        signIn(1001);
        CommentRequest comment = signed(new CommentRequest());
        comment.setApp(2);
        comment.setType(1);
        comment.setInfoId("17652005");
        comment.setInfoUserId("1002");
        comment.setContent("背着去上班正好");
        assertTrue(send(comment).isSuccess());

        CommentListRequest2 list = new CommentListRequest2();
        list.setInfoId("17652005");
        CommentListResult comments = (CommentListResult) send(list);
        // The seed has no comments on this item, so the posted one is the only one.
        assertEquals(1, comments.totalCount);
        CommentItem item = (CommentItem) comments.messages.get(0);
        assertEquals("背着去上班正好", item.msg);
        assertEquals("lily", item.nick);
        assertEquals(1001, item.userId);
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheRequestSentAgain() {
        String sid = signIn(1001);
        // The server will not accept this token, so the request succeeds only if ApiClient gets a
        // new token and sends again.
        Prefs.getInstance().putString("token_shop_street", "expired");
        LoveActionRequest love = signed(new LoveActionRequest());
        love.setType(1);
        love.setItemId("17652005");
        love.setLove(true);

        LoveActionResult result = (LoveActionResult) send(love);
        assertTrue(result.isSuccess());
        assertEquals(1, result.count);
        ShopData.Session session = server.data().sessions.get(sid);
        // After the retry, the token manager holds the token the server gave this session.
        assertEquals(session.token, ShopTokenManager.getToken());
    }

    @Test
    public void aRefusalReachesTheCaller() {
        LoveActionRequest love = signed(new LoveActionRequest());
        love.setType(1);
        love.setItemId("17652005");
        love.setLove(true);

        LoveActionResult result = (LoveActionResult) send(love);
        assertFalse(result.isSuccess());
        // Without a sign-in the server refuses with code -2, and the result carries that code and
        // its message back to the caller.
        assertEquals(-2, result.getErrCode());
        assertEquals("请先登录", result.getMsg());
    }
}
