/*
 * Part of the replacement server (a stand-in for the app's server, which cannot be had): the app's own
 * requests (com.taobao.shopstreet.connectorhelper, the push poller, the picture upload, the 12.12 pages).
 * Each answer carries exactly the keys the app's parser reads, in the envelope it expects:
 * {"isSuccess":true,...} or {"isSuccess":false,"errCode":..,"msg":..}; errCode -2 when a request lacks the
 * session it needs (the app signs in again), -1 when its _tb_token_ is not the session's (the app fetches
 * a new token), both then retried once by the app.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import stubs.server.ReplacementServer.Request;
import stubs.server.ReplacementServer.Response;
import stubs.server.ShopData.Album;
import stubs.server.ShopData.Comment;
import stubs.server.ShopData.D12Category;
import stubs.server.ShopData.D12Item;
import stubs.server.ShopData.Event;
import stubs.server.ShopData.Info;
import stubs.server.ShopData.Love;
import stubs.server.ShopData.PushMessage;
import stubs.server.ShopData.Session;
import stubs.server.ShopData.User;

final class AppApi {
    private final ShopData d;

    AppApi(ShopData data) {
        this.d = data;
    }

    /** A refusal the app reads from the envelope. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = obj("isSuccess", true);
        m.putAll(obj(keysAndValues));
        return m;
    }

    /** The answer to one of the app's requests, or null when the path is none of them. */
    Response handle(Request r) {
        Object answer;
        try {
            answer = answer(r);
        } catch (Fail f) {
            answer = obj("isSuccess", false, "errCode", f.code, "msg", f.getMessage());
        }
        if (answer instanceof Response) {
            return (Response) answer;
        }
        return answer == null ? null : Response.json(answer);
    }

    private Object answer(Request r) {
        switch (r.path) {
            case "/ajax/client/active_token.do": return device(r, "active");
            case "/ajax/client/register_token.do": return device(r, "registered");
            case "/ajax/get_token.do": return token(r);
            case "/ajax/client_version.htm": return version(r);
            case "/go/rgn/love_street/ios/io-v2.php": return home();
            case "/ajax/get_item_cat.do": return categories(r);
            case "/guang/async_search.htm": return search(r);
            case "/ajax/get_info_list.do": return infoList(r);
            case "/ajax/item_detail.do": return itemDetail(r);
            case "/ajax/show/show_detail.do": return showDetail(r);
            case "/ajax/edit_item.do": return editItem(r);
            case "/ajax/delete_info_action.do": return deleteItem(r);
            case "/ajax/love_action.do": return love(r);
            case "/ajax/love_jie_comment_list.do": return commentList(r);
            case "/ajax/love_jie_comment_action.do": return comment(r);
            case "/ajax/love_jie_follow_action.do": return follow(r);
            case "/ajax/get_follows.do": return followList(r, true);
            case "/ajax/get_fans.do": return followList(r, false);
            case "/ajax/love_jie_user_info.do": return userInfo(r);
            case "/ajax/get_msg.do": return messages(r);
            case "/ajax/album/album_list.do": return albumList(r);
            case "/ajax/album/album_search.do": return albumSearch(r);
            case "/ajax/album/get_album_tag.do": return albumCategories();
            case "/ajax/album/album_detail.do": return albumDetail(r);
            case "/ajax/saveAlbumInfo.do": return saveAlbum(r);
            case "/album/edit_album_action.do": return editAlbum(r);
            case "/ajax/del_user_alb_action.do": return deleteAlbum(r);
            case "/ajax/activity/get_activity.do": return event(r);
            case "/ajax/activity/get_activity_comment_list.do": return eventComments(r);
            case "/ajax/activity/publish_activity_comment.do": return eventComment(r);
            case "/ajax/activity/attention_activity.do": return followEvent(r);
            case "/ajax/share/share_to_partner.do": return share(r);
            case "/ajax/upload_pic.do": return upload(r);
            case "/ajax/share/share_status.do": return shareStatus(r);
            case "/ajax/share/bind_partner.do": return bindPartner(r);
            case "/oauth/authorize.htm": return partnerSignIn(r);
            case "/oauth/done.htm": return Response.text(200, "text/html;charset=utf-8", "<html><body>授权完成</body></html>");
            case "/ajax/show/bind_status.do": return newShow(r);
            case "/ajax/show/post_show.do": return postShow(r);
            case "/buildconnection.do": return poll(r);
            case "/mobile/d12/check_entrance.do": return entrance(r);
            case "/mobile/d12/topic.do": return topic(r);
            case "/mobile/d12/cat_tags.do": return categoryTags(r);
            case "/mobile/d12/get_sibling_tags.do": return siblingTags(r);
            case "/mobile/d12/get_tag_items.do": return tagItems(r);
            case "/mobile/d12/top_tags.do": return topTags(r);
            case "/mobile/d12/get_item.do": return d12Item(r);
            case "/mobile/d12/attend_item.do": return attend(r);
            case "/mobile/d12/get_wish_list.do": return wishList(r);
            case "/mobile/d12/my1212.do": return my1212(r);
            case "/mobile/d12/check_in.do": return checkIn(r);
            case "/mobile/d12/get_coupon.do": return coupon(r);
            case "/item.htm": return wapPage(r);
            default: return null;
        }
    }

    // ---- sessions, paging, blocks ----

    private Long viewer(Request r) {
        Session s = d.session(r.param("sid"));
        return s == null ? null : s.userId;
    }

    private Session needSession(Request r) {
        Session s = d.session(r.param("sid"));
        if (s == null) {
            throw new Fail(-2, "请先登录");
        }
        return s;
    }

    private Session needToken(Request r) {
        Session s = needSession(r);
        String token = r.param("_tb_token_");
        if (token == null || token.isEmpty()) {
            token = r.cookie("_tb_token_");
        }
        if (s.token == null || !s.token.equals(token)) {
            throw new Fail(-1, "token已过期");
        }
        return s;
    }

    private static String need(Request r, String name) {
        String v = r.param(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail(400, "缺少参数" + name);
        }
        return v;
    }

    private static <T> T found(T thing, String what) {
        if (thing == null) {
            throw new Fail(404, what + "不存在或已删除");
        }
        return thing;
    }

    private static void own(long owner, Session s) {
        if (owner != s.userId) {
            throw new Fail(403, "只能修改自己的内容");
        }
    }

    private static int number(Request r, String name, int fallback) {
        long v = ShopData.parseId(r.param(name));
        return v <= 0 ? fallback : (int) v;
    }

    /** One page of a list: the page's entries and the numbers every list answer carries. */
    private static final class Page {
        final int current;
        final int size;
        final int total;
        final int pages;
        final List<Object> entries = new ArrayList<Object>();

        <T> Page(List<T> all, int current, int size, Function<T, Object> block) {
            this.current = current;
            this.size = size;
            this.total = all.size();
            this.pages = (total + size - 1) / size;
            for (int i = (current - 1) * size; i < Math.min(total, current * size); i++) {
                entries.add(block.apply(all.get(i)));
            }
        }
    }

    private static <T> Page page(Request r, String pageKey, String sizeKey, int defaultSize, List<T> all,
            Function<T, Object> block) {
        int size = sizeKey == null ? defaultSize : number(r, sizeKey, defaultSize);
        return new Page(all, number(r, pageKey, 1), size, block);
    }

    private static <T> List<T> newestFirst(List<T> list, Function<T, Long> time) {
        List<T> sorted = new ArrayList<T>(list);
        sorted.sort(Comparator.comparing(time).reversed());
        return sorted;
    }

    private Map<String, Object> userStats(User u) {
        return obj("follows", u.follows.size(), "fans", d.fansOf(u.id).size(), "items", d.infoCount(u.id),
                "albums", d.albumCount(u.id));
    }

    private Map<String, Object> infoBlock(Info i) {
        User owner = d.user(i.uid);
        return obj("dataId", s(i.dataId), "img", i.pic(), "infoId", s(i.infoId), "nick", owner.nick,
                "picHeight", i.picHeight, "picWidth", i.picWidth, "title", i.title, "userId", s(i.uid));
    }

    private Map<String, Object> albumBlock(Album a) {
        List<Info> items = d.albumInfos(a);
        return obj("albumId", s(a.id), "desc", a.desc, "img", items.isEmpty() ? "" : items.get(0).pic(),
                "nick", d.user(a.uid).nick, "title", a.title, "userId", s(a.uid));
    }

    private Map<String, Object> albumRow(Album a) {
        User owner = d.user(a.uid);
        List<Info> items = d.albumInfos(a);
        List<Object> images = new ArrayList<Object>();
        for (Info i : items.subList(0, Math.min(4, items.size()))) {
            images.add(obj("pic", i.pic(), "picHeight", i.picHeight, "picWidth", i.picWidth, "infoId", s(i.infoId)));
        }
        return obj("albumId", s(a.id), "title", a.title, "commentNum", d.commentsOn(1, a.id).size(),
                "itemNum", items.size(), "likeNum", d.loveCount(3, a.id), "uid", s(a.uid), "nick", owner.nick,
                "avatar", owner.avatar(), "time", a.time, "behaviour", a.edited ? "更新了专辑" : "创建了专辑",
                "img", images);
    }

    private Map<String, Object> commentRow(Comment c) {
        User u = d.user(c.uid);
        return obj("id", c.id, "headImg", u.avatar(), "nick", u.nick, "time", ShopData.date(c.time),
                "msg", c.content, "itemId", c.id, "userId", c.uid);
    }

    private static String s(long id) {
        return Long.toString(id);
    }

    private static String price(double p) {
        return String.format("%.2f", p);
    }

    // ---- device, token, update, home ----

    private Object device(Request r, String status) {
        ShopData.Device device = d.device(need(r, "token"));
        Long user = viewer(r);
        if (user != null) {
            device.userId = user;
        }
        if (r.param("client_type") != null) {
            device.clientType = r.param("client_type");
            device.clientVersion = r.param("client_version");
        }
        return ok("isLogin", user != null, "status", user != null ? status : "anonymous");
    }

    private Object token(Request r) {
        Session s = needSession(r);
        if (s.token == null) {
            s.token = MtopApi.random("tk");
        }
        return ok("isLogin", true, "token", s.token);
    }

    private Object version(Request r) {
        String current = r.param("current_version");
        boolean force = current != null && older(current, d.oldestSupportedVersion);
        return ok("latest_version", d.latestVersion, "force_update", force ? "1" : "0",
                "update_msg", "爱逛街 " + d.latestVersion + "：新增双12专区，修复若干问题。",
                "url", ShopData.IMG + "/download/shopstreet-" + d.latestVersion + ".apk");
    }

    private static boolean older(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            long x = ShopData.parseId(a[i]);
            long y = ShopData.parseId(b[i]);
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private Object home() {
        List<Object> banners = new ArrayList<Object>();
        List<Object> icons = new ArrayList<Object>();
        for (ShopData.HomeEntry e : d.home) {
            Map<String, Object> params = null;
            switch (e.type) {
                case 1: params = obj("tabId", e.ref); break;
                case 2: case 4: params = obj("tagId", e.ref); break;
                case 3: params = obj("keyword", e.ref); break;
                case 6:
                    Info i = d.info(ShopData.parseId(e.ref));
                    if (i == null) {
                        continue;
                    }
                    params = obj("iid", s(i.infoId), "uid", s(i.uid));
                    break;
                case 7: params = obj("id", e.ref); break;
                case 8:
                    Album a = d.album(ShopData.parseId(e.ref));
                    if (a == null) {
                        continue;
                    }
                    params = obj("aid", s(a.id), "uid", s(a.uid));
                    break;
                default: break;
            }
            List<Object> list = e.banner ? banners : icons;
            Map<String, Object> entry = obj("type", Integer.toString(e.type),
                    "img", "http://img03.shopcdn.example/home/" + (e.banner ? "banner" : "icon") + (list.size() + 1) + ".jpg",
                    "txt", e.text);
            if (params != null) {
                entry.put("params", params);
            }
            list.add(entry);
        }
        return ok("banners", banners, "icons", icons);
    }

    // ---- items ----

    private Object categories(Request r) {
        String tab = r.param("tabId");
        List<Object> groups = new ArrayList<Object>();
        for (ShopData.Category g : d.categories) {
            if (tab != null && "3".equals(r.param("type")) && ShopData.parseId(tab) != g.tabId) {
                continue;
            }
            List<Object> subs = new ArrayList<Object>();
            for (ShopData.Category c : g.subs) {
                subs.add(obj("tagId", c.tagId, "name", c.name, "icon", c.icon(), "tabId", c.tabId));
            }
            groups.add(obj("tagId", g.tagId, "name", g.name, "icon", g.icon(), "tabId", g.tabId, "subCats", subs));
        }
        return ok("groups", obj("subCats", groups));
    }

    private Object search(Request r) {
        String query = r.param("q");
        List<Info> found = new ArrayList<Info>();
        for (Info i : d.visibleInfos()) {
            if (i.tagId == 0 || !matchesCategory(i, r.param("tagid")) || !matchesCategory(i, r.param("cat"))) {
                continue;
            }
            if (query != null && !query.isEmpty() && !(i.title + i.desc).toLowerCase().contains(query.toLowerCase())) {
                continue;
            }
            found.add(i);
        }
        found = newestFirst(found, i -> i.time);
        if ("4".equals(r.param("order"))) {
            found.sort(Comparator.comparing((Info i) -> d.loveCount(1, i.infoId)).reversed());
        }
        Page p = page(r, "page", "pageSize", 20, found, i -> obj("uid", s(i.uid), "infoId", s(i.infoId),
                "itemId", s(i.itemId), "picUrl", i.pic(), "picWidth", i.picWidth, "picHeight", i.picHeight));
        return ok("currentPage", p.current, "totalPage", p.pages, "totalNum", p.total, "itemList", p.entries);
    }

    private boolean matchesCategory(Info i, String tag) {
        return tag == null || tag.isEmpty() || d.inCategory(i, ShopData.parseId(tag));
    }

    /** type 2: the items a user posted; type 1: the items a user loves. */
    private Object infoList(Request r) {
        User u = found(d.user(ShopData.parseId(r.param("uid"))), "用户");
        List<Info> list = new ArrayList<Info>();
        if ("1".equals(r.param("type"))) {
            for (Love l : newestFirst(d.loves, l -> l.time)) {
                Info i = l.uid == u.id && l.type == 1 ? d.info(l.targetId) : null;
                if (i != null) {
                    list.add(i);
                }
            }
        } else {
            for (Info i : newestFirst(d.visibleInfos(), i -> i.time)) {
                if (i.uid == u.id) {
                    list.add(i);
                }
            }
        }
        Page p = page(r, "page", "size", 20, list, i -> obj("iid", s(i.infoId), "uid", s(i.uid), "did", s(i.dataId),
                "img", i.pic(), "picHeight", i.picHeight, "picWidth", i.picWidth));
        return ok("totalPage", p.pages, "currentPage", p.current, "totalNum", p.total, "itemList", p.entries);
    }

    private Object itemDetail(Request r) {
        Info i = found(d.findInfo(r.param("iid"), r.param("did")), "宝贝");
        Long v = viewer(r);
        User owner = d.user(i.uid);
        List<Object> pictures = new ArrayList<Object>();
        for (ShopData.Picture p : i.pictures) {
            pictures.add(obj("id", p.id, "pid", p.pid, "url", p.url, "ctime", p.ctime));
        }
        return ok("title", i.title, "avatar", owner.avatar(), "nick", owner.nick, "isFollow", d.follows(v, i.uid),
                "desc", i.desc, "from", "来自爱逛街", "time", ShopData.date(i.time), "itemPic", i.pic(),
                "price", i.price, "picShow", pictures, "commentNum", d.commentsOn(2, i.infoId).size(),
                "loveNum", d.loveCount(1, i.infoId), "isLoved", d.loved(v, 1, i.infoId),
                "isOwner", v != null && v == i.uid, "itemWapLink", "http://m.shop.example/item.htm?id=" + i.itemId,
                "uid", i.uid, "infoId", i.infoId, "itemId", i.itemId, "did", i.dataId);
    }

    /** A show (a post of photos) with the shops that sell what it shows. */
    private Object showDetail(Request r) {
        Info i = found(d.findInfo(r.param("iid")), "晒单");
        Long v = viewer(r);
        User owner = d.user(i.uid);
        List<Object> pictures = new ArrayList<Object>();
        for (ShopData.Picture p : i.pictures) {
            pictures.add(obj("id", p.id, "pid", p.pid, "url", p.url, "ctime", p.ctime));
        }
        List<Object> shops = new ArrayList<Object>();
        for (ShopData.Shop shop : i.shops) {
            shops.add(obj("name", shop.name, "price", shop.price, "url", shop.url));
        }
        return ok("title", i.title, "avatar", owner.avatar(), "nick", owner.nick, "desc", i.desc, "itemPic", i.pic(),
                "picShow", pictures, "commentNum", d.commentsOn(2, i.infoId).size(), "loveNum", d.loveCount(1, i.infoId),
                "isLoved", d.loved(v, 1, i.infoId), "isOwner", v != null && v == i.uid, "uid", i.uid,
                "infoId", i.infoId, "shopList", shops);
    }

    private Object editItem(Request r) {
        Session s = needToken(r);
        Info i = found(d.findInfo(r.param("iid"), r.param("editId"), r.param("did")), "宝贝");
        own(i.uid, s);
        String content = need(r, "content");
        if ("1".equals(r.param("fieldId"))) {
            i.title = content;
        } else {
            i.desc = content;
        }
        return ok();
    }

    private Object deleteItem(Request r) {
        Session s = needToken(r);
        Info i = found(d.info(ShopData.parseId(r.param("iid"))), "宝贝");
        own(i.uid, s);
        i.deleted = true;
        return ok();
    }

    private Object love(Request r) {
        Session s = needToken(r);
        int type = "3".equals(r.param("type")) ? 3 : 1;
        long target = type == 1 ? found(d.findInfo(r.param("did"), r.param("iid")), "宝贝").infoId
                : found(d.album(ShopData.parseId(r.param("aid"))), "专辑").id;
        boolean on = "true".equals(r.param("love"));
        int count = d.setLove(s.userId, type, target, on);
        return ok("isLogin", true, "num", count, "status", 1, "msg", on ? "喜欢成功" : "已取消喜欢");
    }

    // ---- comments, follows, users, messages ----

    /** app 2: an item's comments; app 1: an album's. */
    private Object commentList(Request r) {
        boolean album = "1".equals(r.param("app"));
        long target = album ? found(d.album(ShopData.parseId(r.param("album_id"))), "专辑").id
                : found(d.findInfo(r.param("info_id")), "宝贝").infoId;
        Page p = page(r, "page", "page_size", 10, d.commentsOn(album ? 1 : 2, target), this::commentRow);
        return ok("totalCount", p.total, "totalPage", p.pages, "msgList", p.entries);
    }

    private Object comment(Request r) {
        Session s = needToken(r);
        String content = need(r, "content").trim();
        int app = (int) ShopData.parseId(r.param("app"));
        long target;
        if (app == 2) {
            target = found(d.findInfo(r.param("info_id"), r.param("item_id")), "宝贝").infoId;
        } else if (app == 1) {
            target = found(d.album(ShopData.parseId(r.param("album_id"))), "专辑").id;
        } else {
            throw new Fail(400, "参数app错误");
        }
        long parent = 0;
        if ("2".equals(r.param("type"))) {
            parent = found(d.user(ShopData.parseId(r.param("parent_user_id"))), "回复的用户").id;
        }
        d.addComment(app, target, s.userId, parent, content);
        return ok("commentNum", d.commentsOn(app, target).size());
    }

    private Object follow(Request r) {
        Session s = needToken(r);
        User target = found(d.user(ShopData.parseId(r.param("follow_userid"))), "用户");
        if (target.id == s.userId) {
            throw new Fail(400, "不能关注自己");
        }
        User me = d.user(s.userId);
        if ("1".equals(r.param("type"))) {
            if (me.follows.add(target.id)) {
                d.pushToUser(target.id, me.nick + "关注了你", -5, "userId", s(target.id));
            }
        } else if ("2".equals(r.param("type"))) {
            me.follows.remove(target.id);
        } else {
            throw new Fail(400, "参数type错误");
        }
        return ok("fansCount", d.fansOf(target.id).size());
    }

    private Object followList(Request r, boolean follows) {
        Long v = viewer(r);
        long uid = r.param("uid") == null && v != null ? v : ShopData.parseId(r.param("uid"));
        User u = found(d.user(uid), "用户");
        List<User> list = new ArrayList<User>();
        if (follows) {
            for (long id : u.follows) {
                list.add(d.user(id));
            }
        } else {
            list = d.fansOf(u.id);
        }
        Page p = page(r, "page", "size", 20, list, f -> obj("pic", f.avatar(), "fansCount", d.fansOf(f.id).size(),
                "isMyFollow", d.follows(v, f.id), "loc", f.loc, "star", d.star(f), "userId", s(f.id), "userNick", f.nick));
        return ok("currentPage", p.current, "totalPage", p.pages, "totalNum", p.total, follows ? "follows" : "fans", p.entries);
    }

    private Object userInfo(Request r) {
        Long v = viewer(r);
        long id = ShopData.parseId(r.param("userId"));
        User u = found(d.user(id < 0 && v != null ? v : id), "用户");
        int loveItem = d.lovesGiven(u.id, 1);
        int loveAlbum = d.lovesGiven(u.id, 3);
        return ok("rank", d.rank(u), "num", obj("pics", u.pics, "items", d.infoCount(u.id), "fans", d.fansOf(u.id).size(),
                "album", d.albumCount(u.id), "atten", u.follows.size(), "beLoves", d.lovesReceived(u.id),
                "loves", loveItem + loveAlbum, "loveAlbum", loveAlbum, "loveItem", loveItem, "loveDapei", 0),
                "nick", u.nick, "ifAtten", d.follows(v, u.id), "userPic", u.avatar());
    }

    /** type 11 system messages, 12 comments on my things, 13 my comments, 14 loves of my things. */
    private Object messages(Request r) {
        Session s = needSession(r);
        long me = s.userId;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        int type = number(r, "type", 11);
        if (type == 11) {
            User official = d.user(889620072);
            for (ShopData.SysMsg m : newestFirst(d.sysMsgs, m -> m.time)) {
                rows.add(obj("userId", s(official.id), "userNick", official.nick, "star", d.star(official), "pic", m.pic,
                        "time", ShopData.date(m.time), "content", m.content, "num", obj(), "info", obj(), "album", obj()));
            }
        } else if (type == 14) {
            for (Love l : newestFirst(d.loves, l -> l.time)) {
                if (l.uid != me && d.ownerOf(l.type, l.targetId) == me) {
                    rows.add(messageRow(l.uid, l.time, l.type == 1 ? "喜欢了你的宝贝" : "喜欢了你的专辑",
                            l.type == 1 ? 2 : 1, l.targetId));
                }
            }
        } else {
            for (Comment c : newestFirst(d.comments, c -> c.time)) {
                boolean onMine = c.uid != me && (d.ownerOf(c.app == 2 ? 1 : 3, c.targetId) == me || c.parentUserId == me);
                if (c.app != 3 && (type == 13 ? c.uid == me : onMine) && d.exists(c.app == 2 ? 1 : 3, c.targetId)) {
                    rows.add(messageRow(c.uid, c.time, c.content, c.app, c.targetId));
                }
            }
        }
        Page p = page(r, "page", null, 10, rows, m -> m);
        return ok("totalNum", p.total, "totalPage", p.pages, "currentPage", p.current, "msg", p.entries);
    }

    private Map<String, Object> messageRow(long from, long time, String content, int app, long target) {
        User u = d.user(from);
        return obj("userId", s(u.id), "userNick", u.nick, "star", d.star(u), "pic", u.avatar(), "time", ShopData.date(time),
                "content", content, "num", userStats(u),
                "info", app == 2 ? infoBlock(d.info(target)) : obj(), "album", app == 1 ? albumBlock(d.album(target)) : obj());
    }

    // ---- albums ----

    /** type 2: albums a user made; type 1: albums a user loves; else every album. */
    private Object albumList(Request r) {
        long uid = ShopData.parseId(r.param("uid"));
        List<Album> list = new ArrayList<Album>();
        if ("1".equals(r.param("type"))) {
            for (Love l : newestFirst(d.loves, l -> l.time)) {
                Album a = l.uid == uid && l.type == 3 ? d.album(l.targetId) : null;
                if (a != null) {
                    list.add(a);
                }
            }
        } else {
            for (Album a : newestFirst(d.visibleAlbums(), a -> a.time)) {
                if (!"2".equals(r.param("type")) || a.uid == uid) {
                    list.add(a);
                }
            }
        }
        Page p = page(r, "page", null, 10, list, this::albumRow);
        return ok("totalNum", p.total, "pageSize", p.size, "currentPage", p.current, "totalPage", p.pages, "albums", p.entries);
    }

    /** Albums of an album category (tid), order 1 by loves, else newest first. */
    private Object albumSearch(Request r) {
        String tid = r.param("tid");
        List<Album> list = new ArrayList<Album>();
        for (Album a : newestFirst(d.visibleAlbums(), a -> a.time)) {
            if (tid == null || tid.isEmpty() || ShopData.parseId(tid) == a.catId) {
                list.add(a);
            }
        }
        if ("1".equals(r.param("order"))) {
            list.sort(Comparator.comparing((Album a) -> d.loveCount(3, a.id)).reversed());
        }
        Page p = page(r, "page", "pageSize", 18, list, this::albumRow);
        return ok("currentPage", p.current, "pageSize", p.size, "totalNum", p.total, "totalPage", p.pages, "albums", p.entries);
    }

    private Object albumCategories() {
        List<Object> groups = new ArrayList<Object>();
        for (ShopData.AlbumCategory c : d.albumCategories) {
            groups.add(obj("groupName", c.name, "groupUrl", ShopData.IMG + "/albumcat/" + c.id + ".jpg", "groupId", c.id));
        }
        return ok("groups", groups);
    }

    private Object albumDetail(Request r) {
        Album a = found(d.album(ShopData.parseId(r.param("aid"))), "专辑");
        Long v = viewer(r);
        User owner = d.user(a.uid);
        Page p = page(r, "page", "size", 20, d.albumInfos(a), i -> obj("uid", s(i.uid), "iid", s(i.infoId),
                "pic", i.pic(), "picWidth", i.picWidth, "picHeight", i.picHeight));
        return ok("title", a.title, "avatar", owner.avatar(), "nick", owner.nick, "isFollow", d.follows(v, a.uid),
                "desc", a.desc, "from", "来自爱逛街", "time", ShopData.date(a.time), "commentNum", d.commentsOn(1, a.id).size(),
                "isLoved", d.loved(v, 3, a.id), "isOwner", v != null && v == a.uid, "loveNum", d.loveCount(3, a.id),
                "catId", a.catId, "currentPage", p.current, "totalPage", p.pages, "totalNum", p.total, "items", p.entries);
    }

    /** aid -1: a new album named albumName; else the user's album aid. The item (fiid or did) goes into it. */
    private Object saveAlbum(Request r) {
        Session s = needToken(r);
        String aid = r.param("aid");
        boolean fromItem = r.param("fiid") != null || r.param("did") != null;
        Info item = fromItem ? found(d.findInfo(r.param("fiid"), r.param("did")), "宝贝") : null;
        Album album;
        if (aid == null || aid.equals("-1")) {
            album = d.createAlbum(s.userId, need(r, "albumName").trim());
        } else {
            album = found(d.album(ShopData.parseId(aid)), "专辑");
            own(album.uid, s);
            album.edited = true;
        }
        if (item != null && !album.infoIds.contains(item.infoId)) {
            album.infoIds.add(item.infoId);
        }
        return ok("aid", s(album.id));
    }

    private Object editAlbum(Request r) {
        Session s = needToken(r);
        Album a = found(d.album(ShopData.parseId(r.param("aid"))), "专辑");
        own(a.uid, s);
        if (r.param("title") != null) {
            a.title = need(r, "title").trim();
        }
        if (r.param("reason") != null) {
            a.desc = r.param("reason");
        }
        if (ShopData.parseId(r.param("catId")) > 0) {
            a.catId = (int) ShopData.parseId(r.param("catId"));
        }
        a.edited = true;
        return ok();
    }

    private Object deleteAlbum(Request r) {
        Session s = needToken(r);
        Album a = found(d.album(ShopData.parseId(r.param("aid"))), "专辑");
        own(a.uid, s);
        a.deleted = true;
        return ok();
    }

    // ---- events ----

    /** status 1: not started yet (it can be followed for a reminder), 2 running, 3 ended. */
    private Object event(Request r) {
        Event e = found(d.event(ShopData.parseId(r.param("id"))), "活动");
        long now = System.currentTimeMillis();
        int status = now < e.startTime ? 1 : now < e.endTime ? 2 : 3;
        return ok("id", e.id, "startTime", e.startTime, "endTime", e.endTime, "name", e.name, "detail", e.detail,
                "pic", ShopData.IMG + "/event/" + e.id + ".jpg", "comments", d.commentsOn(3, e.id).size(),
                "status", status);
    }

    private Object eventComments(Request r) {
        Event e = found(d.event(ShopData.parseId(r.param("activity_id"))), "活动");
        Page p = page(r, "page", "page_size", 10, d.commentsOn(3, e.id), this::commentRow);
        return ok("totalCount", p.total, "totalPage", p.pages, "msgList", p.entries);
    }

    private Object eventComment(Request r) {
        Session s = needToken(r);
        Event e = found(d.event(ShopData.parseId(r.param("activity_id"))), "活动");
        String content = need(r, "content").trim();
        long parent = 0;
        if ("2".equals(r.param("type"))) {
            parent = found(d.user(ShopData.parseId(r.param("parent_user_id"))), "回复的用户").id;
        }
        d.addComment(3, e.id, s.userId, parent, content);
        return ok();
    }

    private Object followEvent(Request r) {
        Session s = needToken(r);
        found(d.event(ShopData.parseId(r.param("activity_id"))), "活动").followers.add(s.userId);
        return ok();
    }

    /** A share to a partner site: partner 3, 4 or 7; type 1 item, 2 show, 3 album, 4 event; id the target. */
    private Object share(Request r) {
        Session s = needToken(r);
        int partner = (int) ShopData.parseId(r.param("partner"));
        if (partner != 3 && partner != 4 && partner != 7) {
            throw new Fail(400, "参数partner错误");
        }
        int type = (int) ShopData.parseId(r.param("type"));
        long target;
        if (type == 1 || type == 2) {
            target = found(d.findInfo(r.param("id")), "宝贝").infoId;
        } else if (type == 3) {
            target = found(d.album(ShopData.parseId(r.param("id"))), "专辑").id;
        } else if (type == 4) {
            target = found(d.event(ShopData.parseId(r.param("id"))), "活动").id;
        } else {
            throw new Fail(400, "参数type错误");
        }
        d.shares.add(new ShopData.Share(s.userId, partner, type, target, need(r, "content").trim()));
        return ok();
    }

    /** The partner sites the user has bound. */
    private Object shareStatus(Request r) {
        Set<Integer> bound = d.partnerBindings.getOrDefault(needSession(r).userId, Collections.<Integer>emptySet());
        return ok("renren", bound.contains(3), "sina", bound.contains(4), "qzone", bound.contains(7));
    }

    /** A partner site's sign-in page (stand-in): approving leads to redirect_uri with a code for that partner. */
    private Object partnerSignIn(Request r) {
        String code = MtopApi.random("code");
        d.partnerCodes.put(code, (int) ShopData.parseId(need(r, "partner")));
        String back = need(r, "redirect_uri") + "?code=" + code;
        return Response.text(200, "text/html;charset=utf-8",
                "<html><body><p>授权爱逛街使用你的账号分享</p><a href=\"" + back + "\">同意授权</a></body></html>");
    }

    /** Binds a partner site to the user with a code its sign-in page handed out. */
    private Object bindPartner(Request r) {
        Session s = needToken(r);
        int partner = (int) ShopData.parseId(r.param("partner"));
        Integer issued = d.partnerCodes.remove(need(r, "code"));
        if (issued == null || issued != partner) {
            throw new Fail(400, "授权码无效");
        }
        d.partnerBindings.computeIfAbsent(s.userId, k -> new HashSet<Integer>()).add(partner);
        return ok();
    }

    /** Opens a show post: the field id its photos are uploaded under and the item (shopId) they join. */
    private Object newShow(Request r) {
        Session s = needToken(r);
        long fieldId = d.nextId();
        Info show = new Info(d.nextId(), s.userId, 0, "", "", "", 210, 280, System.currentTimeMillis());
        d.showDrafts.put(fieldId, show);
        return ok("fieldId", fieldId, "shopId", show.infoId);
    }

    /** Posts a show with its uploaded photos and text, and shares it to the bound partners chosen. */
    private Object postShow(Request r) {
        Session s = needToken(r);
        long fieldId = ShopData.parseId(r.param("fieldId"));
        Info show = found(d.showDrafts.get(fieldId), "晒单");
        own(show.uid, s);
        if (show.infoId != ShopData.parseId(r.param("iid")) || show.pictures.isEmpty()) {
            throw new Fail(400, "请先上传照片");
        }
        String content = r.param("content") == null ? "" : r.param("content").trim();
        Set<Integer> bound = d.partnerBindings.getOrDefault(s.userId, Collections.<Integer>emptySet());
        int[] partners = {3, 7, 4};
        String[] flags = {"renren", "qzone", "sina"};
        for (int i = 0; i < partners.length; i++) {
            if ("true".equals(r.param(flags[i])) && !bound.contains(partners[i])) {
                throw new Fail(400, "还没有绑定" + flags[i]);
            }
        }
        show.title = content.isEmpty() ? "晒单" : content;
        show.desc = content;
        d.showDrafts.remove(fieldId);
        d.infos.add(show);
        for (int i = 0; i < partners.length; i++) {
            if ("true".equals(r.param(flags[i]))) {
                d.shares.add(new ShopData.Share(s.userId, partners[i], 2, show.infoId, content));
            }
        }
        return ok("iid", s(show.infoId));
    }

    // ---- upload, push ----

    /** A picture upload (multipart: fieldId, iid, sid, _tb_token_, Filedata); it joins the user's item iid. */
    private Object upload(Request r) {
        Session s = needToken(r);
        byte[] file = r.files.get("Filedata");
        if (file == null || file.length == 0) {
            throw new Fail(400, "缺少图片");
        }
        long id = d.nextId();
        String path = "/upload/" + id + ".png";
        d.uploads.put(path, file);
        String url = ShopData.IMG + path;
        Info item = d.findInfo(r.param("iid"));
        if (item == null) {
            item = d.showDrafts.get(ShopData.parseId(r.param("fieldId")));
        }
        if (item != null && item.uid == s.userId) {
            item.pictures.add(new ShopData.Picture(id, item.infoId, url, System.currentTimeMillis()));
        }
        d.user(s.userId).pics++;
        return ok("id", id, "picUrl", url, "fieldId", r.param("fieldId") == null ? "" : r.param("fieldId"));
    }

    /**
     * The push poller's connection (dt: the device, sid: its user, messageId: messages it got). Answers
     * type 2 with the messages not yet acknowledged, type 1 (connect again) when there are none, type 3
     * when the device was told to stop, type 0 when no device is named.
     */
    private Object poll(Request r) {
        String dt = r.param("dt");
        if (dt == null || dt.isEmpty() || dt.equals("null")) {
            return obj("type", 0);
        }
        ShopData.Device device = d.device(dt);
        Long user = viewer(r);
        if (user != null) {
            device.userId = user;
        }
        d.ackPush(dt, r.param("messageId"));
        if (device.stopPending) {
            device.stopPending = false;
            return obj("type", 3);
        }
        List<Object> batch = new ArrayList<Object>();
        for (PushMessage m : d.pendingPush(dt, user)) {
            batch.add(obj("v", m.id, "content", m.content));
        }
        return batch.isEmpty() ? obj("type", 1) : obj("type", 2, "st", batch);
    }

    private Object wapPage(Request r) {
        long id = ShopData.parseId(r.param("id"));
        Info i = d.findInfo(r.param("id"));
        D12Item item = d.d12Item(id);
        String title = i != null ? i.title : item != null ? item.title : null;
        if (title == null) {
            return Response.text(404, "text/html;charset=utf-8", "<html><body>宝贝不存在</body></html>");
        }
        String price = i != null ? i.price : price(item.promotionPrice);
        return Response.text(200, "text/html;charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>￥" + price + "</p></body></html>");
    }

    // ---- 12.12 ----

    private boolean checkedInToday(long uid) {
        List<String> days = d.checkIns.get(uid);
        return days != null && days.contains(ShopData.day(System.currentTimeMillis()));
    }

    private Object entrance(Request r) {
        Long v = viewer(r);
        List<Object> topics = new ArrayList<Object>();
        for (int i = 0; i < d.topics.size(); i++) {
            ShopData.Topic t = d.topics.get(i);
            topics.add(obj("icon", ShopData.IMG + "/topic/" + (i + 1) + ".png", "name", t.name, "open", t.open,
                    "topicUrl", ShopData.LOVE_BASE + "/mobile/d12/topic.do?id=" + (i + 1), "type", i + 1));
        }
        boolean running = d.campaignOpen && !d.campaignEnded;
        return ok("canSign", running && (v == null || !checkedInToday(v)), "openCoupon", running && !d.couponPool.isEmpty(),
                "defaultTopic", 1, "intoMy", running && d.entranceIntoMy, "isEnd", d.campaignEnded, "isOpen", d.campaignOpen,
                "isShow", d.campaignStarted, "topics", topics);
    }

    /** A topic's categories: a plain JSON array, as the app reads it. */
    private Object topic(Request r) {
        long n = ShopData.parseId(r.param("id"));
        ShopData.Topic t = found(n >= 1 && n <= d.topics.size() ? d.topics.get((int) n - 1) : null, "主题");
        List<Object> categories = new ArrayList<Object>();
        for (long id : t.categories) {
            D12Category c = d.d12Category(id);
            List<Object> tags = new ArrayList<Object>();
            for (int i = 0; i < c.tags.length; i++) {
                tags.add(obj("tagName", d.d12Tags.get(c.tags[i]).name, "tagPic", ShopData.IMG + "/d12tag/" + c.tags[i] + ".jpg",
                        "tagId", c.tags[i], "bigImg", i == 0));
            }
            categories.add(obj("catName", c.name, "catPic", ShopData.IMG + "/d12cat/" + c.id + ".jpg",
                    "catUrl", ShopData.LOVE_BASE + "/mobile/d12/cat_tags.do?id=" + c.id, "tags", tags));
        }
        return Response.json(categories);
    }

    private List<Object> tagRows(D12Category c) {
        List<Object> tags = new ArrayList<Object>();
        for (long t : c.tags) {
            tags.add(obj("tagName", d.d12Tags.get(t).name, "tagId", t));
        }
        return tags;
    }

    /** A 12.12 category's tags: a plain JSON array, as the app reads it. */
    private Object categoryTags(Request r) {
        return Response.json(tagRows(found(d.d12Category(ShopData.parseId(r.param("id"))), "类目")));
    }

    private Object siblingTags(Request r) {
        String tag = r.param("tag_id");
        D12Category c = found(tag == null ? d.d12Categories.get(0) : d.d12CategoryOf(ShopData.parseId(tag)), "标签");
        return ok("tags", tagRows(c), "catName", c.name);
    }

    private int attention(long itemId) {
        int n = 0;
        for (List<Long> list : d.wishLists.values()) {
            if (list.contains(itemId)) {
                n++;
            }
        }
        return n;
    }

    private Object tagItems(Request r) {
        String tag = r.param("tag_id");
        long tagId = ShopData.parseId(tag);
        List<D12Item> list = new ArrayList<D12Item>();
        for (D12Item i : d.d12Items) {
            if (tag == null || tag.isEmpty() || (tagId > 0 ? i.tagId == tagId : i.title.contains(tag))) {
                list.add(i);
            }
        }
        Page p = page(r, "page", "ps", 20, list, i -> obj("itemId", s(i.itemId), "picUrl", i.pic(), "picWidth", 210,
                "picHeight", i.picHeight));
        return ok("totalNum", p.total, "totalPage", p.pages, "currentPage", p.current, "items", p.entries);
    }

    private Object topTags(Request r) {
        List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
        for (ShopData.D12Tag t : d.d12Tags.values()) {
            int attention = 0;
            for (D12Item i : d.d12Items) {
                attention += i.tagId == t.id ? attention(i.itemId) : 0;
            }
            tags.add(obj("tagName", t.name, "tagId", t.id, "attention", attention));
        }
        tags.sort(Comparator.comparing((Map<String, Object> m) -> (Integer) m.get("attention")).reversed());
        return ok("tags", tags.subList(0, Math.min(tags.size(), number(r, "num", 10))));
    }

    private Object d12Item(Request r) {
        D12Item i = found(d.d12Item(ShopData.parseId(r.param("item_id"))), "宝贝");
        return ok("announce", "12月12日0点开抢，双12价" + price(i.promotionPrice) + "元", "attention", attention(i.itemId),
                "itemId", i.itemId, "picUrl", i.pic(), "price", price(i.price), "promotionPrice", price(i.promotionPrice),
                "title", i.title, "wapLink", "http://m.shop.example/item.htm?id=" + i.itemId,
                "tag", obj("tagId", i.tagId, "tagName", d.d12Tags.get(i.tagId).name));
    }

    private List<D12Item> wishItems(long uid) {
        List<D12Item> items = new ArrayList<D12Item>();
        for (long id : d.wishLists.getOrDefault(uid, Collections.<Long>emptyList())) {
            items.add(0, d.d12Item(id));
        }
        return items;
    }

    private Object attend(Request r) {
        Session s = needToken(r);
        D12Item i = found(d.d12Item(ShopData.parseId(r.param("item_id"))), "宝贝");
        List<Long> list = d.wishLists.computeIfAbsent(s.userId, k -> new ArrayList<Long>());
        if (list.contains(i.itemId)) {
            return ok("msg", "已经在你的双12心愿单里了");
        }
        list.add(i.itemId);
        return ok("msg", "已加入我的双12");
    }

    private Object wishList(Request r) {
        Session s = needSession(r);
        Page p = page(r, "page", "ps", 10, wishItems(s.userId), i -> obj("itemId", i.itemId, "tagId", i.tagId,
                "title", i.title, "picUrl", i.pic(), "price", i.price, "promotionPrice", i.promotionPrice,
                "attention", attention(i.itemId), "wantDiscount", i.promotionPrice < i.price));
        return ok("totalNum", p.total, "totalPage", p.pages, "currentPage", p.current, "pageSize", p.size, "items", p.entries);
    }

    /** The user's 12.12 profile, worked out from their wish list and check-ins. */
    private Object my1212(Request r) {
        Session s = needSession(r);
        User u = d.user(s.userId);
        List<D12Item> items = wishItems(u.id);
        double cost = 0;
        double saved = 0;
        List<Object> tags = new ArrayList<Object>();
        List<Long> tagIds = new ArrayList<Long>();
        for (D12Item i : items) {
            cost += i.promotionPrice;
            saved += i.price - i.promotionPrice;
            if (!tagIds.contains(i.tagId)) {
                tagIds.add(i.tagId);
                tags.add(obj("tagName", d.d12Tags.get(i.tagId).name, "tagId", i.tagId));
            }
        }
        int buyers = 0;
        int fewer = 0;
        for (List<Long> list : d.wishLists.values()) {
            buyers += list.isEmpty() ? 0 : 1;
            fewer += list.size() < items.size() ? 1 : 0;
        }
        int percent = d.wishLists.isEmpty() ? 0 : 100 * fewer / d.wishLists.size();
        int days = d.checkIns.getOrDefault(u.id, Collections.<String>emptyList()).size();
        return ok("nick", u.nick, "buyerSum", buyers, "avatar", u.avatar(), "cost", price(cost),
                "costDesc", "心愿单合计" + items.size() + "件", "addict", percent + "%",
                "addictDesc", "剁手指数超过了" + percent + "%的人", "hesitate", price(saved), "hesitateDesc", "双12可以省下",
                "loyal", Integer.toString(days), "loyalDesc", "已签到" + days + "天", "num", items.size(),
                "time", Long.toString(System.currentTimeMillis()), "alreadySigned", checkedInToday(u.id), "tags", tags);
    }

    private Object checkIn(Request r) {
        Session s = needSession(r);
        if (!d.campaignOpen || d.campaignEnded) {
            return ok("amount", 0, "gotSuccess", false, "msg", "活动已结束");
        }
        if (checkedInToday(s.userId)) {
            return ok("amount", 0, "gotSuccess", false, "msg", "今天已经签到过了，明天再来吧");
        }
        d.checkIns.computeIfAbsent(s.userId, k -> new ArrayList<String>()).add(ShopData.day(System.currentTimeMillis()));
        return ok("amount", d.checkInAmount, "gotSuccess", true, "msg", "签到成功，获得" + d.checkInAmount + "元红包");
    }

    private Object coupon(Request r) {
        Session s = needToken(r);
        Integer got = d.couponsGot.get(s.userId);
        if (!d.campaignOpen || d.campaignEnded) {
            return ok("amount", 0, "desc", "", "gotSuccess", false, "msg", "活动已结束", "status", "closed", "retry", false);
        }
        if (got != null) {
            return ok("amount", got, "desc", "满" + got * 10 + "元可用", "gotSuccess", false, "msg", "你已经领过红包了",
                    "status", "got", "retry", false);
        }
        if (d.couponPool.isEmpty()) {
            return ok("amount", 0, "desc", "", "gotSuccess", false, "msg", "红包已经被抢光了", "status", "empty", "retry", false);
        }
        int amount = d.couponPool.remove(0);
        d.couponsGot.put(s.userId, amount);
        return ok("amount", amount, "desc", "满" + amount * 10 + "元可用", "gotSuccess", true,
                "msg", "恭喜你抢到" + amount + "元红包", "status", "ok", "retry", false);
    }
}
