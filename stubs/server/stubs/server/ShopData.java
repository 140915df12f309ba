/*
 * Part of the replacement server (a stand-in for the app's server, which cannot be had): its seed data
 * set and the state that the app's requests change (loves, follows, comments, albums, items, deletions,
 * check-ins, coupons, wish lists, uploads, sessions, push messages). Everything the server answers is
 * built from here. Times are relative to the moment the server starts.
 *
 * Seed ids: users 1001 lily/lily123, 1002 tom/tom123 (the only ones that sign in), 1003 mia, 1004 ken,
 * 889620072 (the app's own account, owner of the feedback item 17652043); items (infos) 17652001-17652014
 * and 17652043; shows (posts of photos naming the shops that sell what they show) 17652101 of mia (three
 * shops) and 17652102 of ken (two); albums 3001-3004 (album categories "1"-"4"); events 501 (running), 502 (not yet started);
 * item categories: groups 100/200/300/400 (tabs 1-4) with sub-categories 101-103, 201-203, 301-302,
 * 401-402; 12.12: tags 9101-9112, categories 9201-9204, topics 1-5 (the fifth closed), items
 * 4100001-4100016, wish lists of lily (4100001, 4100004) and tom (4100001).
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopData {
    static final String IMG = "http://img01.shopcdn.example";
    static final String LOVE_BASE = "http://love.example";
    static final long HOUR = 3600000L;

    public static class User {
        public final long id;
        public final String nick;
        final String password;
        final String loc;
        public final Set<Long> follows = new LinkedHashSet<Long>();
        public int pics;

        User(long id, String nick, String password, String loc) {
            this.id = id;
            this.nick = nick;
            this.password = password;
            this.loc = loc;
        }

        String avatar() {
            return IMG + "/avatar/" + id + ".jpg";
        }
    }

    /** An item a user posted (an "info"): infoId is its own id, dataId its data record, itemId the product. */
    public static class Info {
        public final long infoId;
        public final long uid;
        public final long dataId;
        public final long itemId;
        public String title;
        public String desc;
        final String price;
        final int picWidth;
        final int picHeight;
        final long tagId;
        final long time;
        public boolean deleted;
        /** Pictures added to the item by upload (picShow). */
        public final List<Picture> pictures = new ArrayList<Picture>();
        /** A show's shops: where what its photos show is sold. */
        public final List<Shop> shops = new ArrayList<Shop>();

        Info(long infoId, long uid, long tagId, String title, String desc, String price, int w, int h, long time) {
            this.infoId = infoId;
            this.uid = uid;
            this.dataId = 880000 + infoId % 1000;
            // the feedback item is the app's own listing: the app knows it by one id for both (ItemDetailView)
            this.itemId = infoId == 17652043 ? infoId : 2100000 + infoId % 1000;
            this.tagId = tagId;
            this.title = title;
            this.desc = desc;
            this.price = price;
            this.picWidth = w;
            this.picHeight = h;
            this.time = time;
        }

        String pic() {
            return IMG + "/bao/uploaded/i1/" + itemId + ".jpg";
        }
    }

    public static class Picture {
        public final long id;
        public final long pid;
        public final String url;
        final long ctime;

        Picture(long id, long pid, String url, long ctime) {
            this.id = id;
            this.pid = pid;
            this.url = url;
            this.ctime = ctime;
        }
    }

    public static class Shop {
        public final String name;
        public final String price;
        public final String url;

        Shop(String name, String price, String url) {
            this.name = name;
            this.price = price;
            this.url = url;
        }
    }

    public static class Album {
        public final long id;
        public final long uid;
        public String title;
        public String desc;
        public int catId;
        public final List<Long> infoIds = new ArrayList<Long>();
        final long time;
        boolean edited;
        public boolean deleted;

        Album(long id, long uid, String title, String desc, int catId, long time) {
            this.id = id;
            this.uid = uid;
            this.title = title;
            this.desc = desc;
            this.catId = catId;
            this.time = time;
        }
    }

    /** app: 1 album, 2 item (info), 3 event. */
    public static class Comment {
        public final long id;
        public final int app;
        public final long targetId;
        public final long uid;
        public final long parentUserId;
        public final String content;
        final long time;

        Comment(long id, int app, long targetId, long uid, long parentUserId, String content, long time) {
            this.id = id;
            this.app = app;
            this.targetId = targetId;
            this.uid = uid;
            this.parentUserId = parentUserId;
            this.content = content;
            this.time = time;
        }
    }

    /** type: 1 item (info), 3 album. */
    public static class Love {
        public final long uid;
        public final int type;
        public final long targetId;
        final long time;

        Love(long uid, int type, long targetId, long time) {
            this.uid = uid;
            this.type = type;
            this.targetId = targetId;
            this.time = time;
        }
    }

    public static class Event {
        final long id;
        final String name;
        final String detail;
        final long startTime;
        final long endTime;
        /** the users who follow the event (the app reminds them when it starts) */
        public final Set<Long> followers = new HashSet<Long>();

        Event(long id, String name, String detail, long startTime, long endTime) {
            this.id = id;
            this.name = name;
            this.detail = detail;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    static class SysMsg {
        final String content;
        final String pic;
        final long time;

        SysMsg(String content, String pic, long time) {
            this.content = content;
            this.pic = pic;
            this.time = time;
        }
    }

    /** An item category: a group (with subs) or a sub-category (subs empty). */
    static class Category {
        final long tagId;
        final String name;
        final long tabId;
        final List<Category> subs = new ArrayList<Category>();

        Category(long tagId, String name, long tabId) {
            this.tagId = tagId;
            this.name = name;
            this.tabId = tabId;
        }

        String icon() {
            return IMG + "/cat/" + tagId + ".png";
        }
    }

    static class AlbumCategory {
        final String id;
        final String name;

        AlbumCategory(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class HomeEntry {
        final boolean banner;
        final int type;
        final String text;
        /** The object the entry opens: tab, tag, keyword, item, event or album id. */
        final String ref;

        HomeEntry(boolean banner, int type, String text, String ref) {
            this.banner = banner;
            this.type = type;
            this.text = text;
            this.ref = ref;
        }
    }

    static class D12Tag {
        final long id;
        final String name;

        D12Tag(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A 12.12 category: its first tag is the one shown big. */
    static class D12Category {
        final long id;
        final String name;
        final long[] tags;

        D12Category(long id, String name, long... tags) {
            this.id = id;
            this.name = name;
            this.tags = tags;
        }
    }

    static class Topic {
        final String name;
        final boolean open;
        final long[] categories;

        Topic(String name, boolean open, long... categories) {
            this.name = name;
            this.open = open;
            this.categories = categories;
        }
    }

    static class D12Item {
        final long itemId;
        final long tagId;
        final String title;
        final double price;
        final double promotionPrice;
        final int picHeight;

        D12Item(long itemId, long tagId, String title, double price, int picHeight) {
            this.itemId = itemId;
            this.tagId = tagId;
            this.title = title;
            this.price = price;
            this.promotionPrice = Math.round(price * 50) / 100.0;
            this.picHeight = picHeight;
        }

        String pic() {
            return "http://img02.shopcdn.example/d12/" + itemId + ".jpg";
        }
    }

    /** A signed-in session: sid, the user, and the page token (_tb_token_) that goes with it. */
    public static class Session {
        public final String sid;
        public final long userId;
        final String ecode;
        final String topSession;
        public String token;

        Session(String sid, long userId, String ecode, String topSession) {
            this.sid = sid;
            this.userId = userId;
            this.ecode = ecode;
            this.topSession = topSession;
        }
    }

    /** A device the app registered (its Android id as token) and the user it was last seen with. */
    public static class Device {
        public final String id;
        public Long userId;
        public String clientType;
        public String clientVersion;
        public String pushKey;
        boolean stopPending;

        Device(String id) {
            this.id = id;
        }
    }

    /**
     * A push message: for every device (userId and deviceId null), for one user, or for one device.
     * content is what the app's PushReceiver reads: {msg, target, and the extra key its target needs}.
     */
    public static class PushMessage {
        public final String id;
        public final Long userId;
        public final String deviceId;
        public final Map<String, Object> content;
        final Set<String> ackedBy = new HashSet<String>();

        PushMessage(String id, Long userId, String deviceId, Map<String, Object> content) {
            this.id = id;
            this.userId = userId;
            this.deviceId = deviceId;
            this.content = content;
        }
    }

    /** A share to a partner site (3 Renren, 4 Sina, 7 Qzone) of an item, show, album or event (type 1-4). */
    public static class Share {
        public final long userId;
        public final int partner;
        public final int type;
        public final long targetId;
        public final String content;

        Share(long userId, int partner, int type, long targetId, String content) {
            this.userId = userId;
            this.partner = partner;
            this.type = type;
            this.targetId = targetId;
            this.content = content;
        }
    }

    final long now = System.currentTimeMillis();
    private long nextId = 70000;

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final List<Info> infos = new ArrayList<Info>();
    public final List<Album> albums = new ArrayList<Album>();
    public final List<Comment> comments = new ArrayList<Comment>();
    public final List<Love> loves = new ArrayList<Love>();
    public final List<Share> shares = new ArrayList<Share>();
    /** Per user, the partner sites (3, 4, 7) bound through their sign-in page, and the codes that page handed out. */
    public final Map<Long, Set<Integer>> partnerBindings = new HashMap<Long, Set<Integer>>();
    final Map<String, Integer> partnerCodes = new HashMap<String, Integer>();
    /** Show posts being written, by field id: the item their photos join, listed once posted. */
    public final Map<Long, Info> showDrafts = new HashMap<Long, Info>();
    final List<Event> events = new ArrayList<Event>();
    final List<SysMsg> sysMsgs = new ArrayList<SysMsg>();
    final List<Category> categories = new ArrayList<Category>();
    final List<AlbumCategory> albumCategories = new ArrayList<AlbumCategory>();
    final List<HomeEntry> home = new ArrayList<HomeEntry>();
    final Map<Long, D12Tag> d12Tags = new LinkedHashMap<Long, D12Tag>();
    final List<D12Category> d12Categories = new ArrayList<D12Category>();
    final List<Topic> topics = new ArrayList<Topic>();
    final List<D12Item> d12Items = new ArrayList<D12Item>();
    /** Per user, the 12.12 item ids in the order they were added. */
    public final Map<Long, List<Long>> wishLists = new HashMap<Long, List<Long>>();
    /** Per user, the days (yyyy-MM-dd) on which they checked in. */
    public final Map<Long, List<String>> checkIns = new HashMap<Long, List<String>>();
    /** The red packets still to be given, in order, and who got which amount. */
    public final List<Integer> couponPool = new ArrayList<Integer>();
    public final Map<Long, Integer> couponsGot = new HashMap<Long, Integer>();
    /** The 12.12 campaign: open (entrance shown, check-in and red packets given) and not yet ended. */
    public boolean campaignOpen = true;
    public boolean campaignEnded = false;
    /** The campaign has begun (before it, an open entrance shows the preview). */
    public boolean campaignStarted = true;
    /** The entrance leads straight into "my 12.12" (else to the topics). */
    public boolean entranceIntoMy = true;
    final int checkInAmount = 2;
    final String latestVersion = "1.2.0";
    final String oldestSupportedVersion = "1.0.0";

    public final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Auto-login tokens handed out at sign-in, to the user they sign in. */
    public final Map<String, Long> loginTokens = new HashMap<String, Long>();
    /** App tokens handed out by getAppToken, to the user name they were asked for. */
    final Map<String, String> appTokens = new HashMap<String, String>();
    /** Failed password sign-ins in a row, per user name. */
    final Map<String, Integer> loginFailures = new HashMap<String, Integer>();
    /** Captcha id to the digits its picture shows. */
    public final Map<String, String> captchas = new HashMap<String, String>();
    public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    /** Device ids handed out by mtop.sys.createDeviceId, per device fingerprint. */
    public final Map<String, String> deviceIds = new HashMap<String, String>();
    public final List<PushMessage> pushMessages = new ArrayList<PushMessage>();
    /** Uploaded pictures, by the address path they are served at. */
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** Statistics uploads (mtop.common.uploadResourceConfig): the fields and files of each. */
    public final List<Map<String, Object>> statisticsUploads = new ArrayList<Map<String, Object>>();

    ShopData() {
        seed();
    }

    private long ago(double hours) {
        return now - (long) (hours * HOUR);
    }

    private void seed() {
        addUser(1001, "lily", "lily123", "杭州");
        addUser(1002, "tom", "tom123", "上海");
        addUser(1003, "mia", null, "北京");
        addUser(1004, "ken", null, "广州");
        addUser(889620072, "爱逛街小二", null, "杭州");
        follow(1001, 1002);
        follow(1001, 889620072);
        follow(1002, 1001);
        follow(1003, 1001);
        follow(1003, 1002);
        follow(1004, 1001);

        Category women = group(100, "女装", 1, new long[] {101, 102, 103}, "连衣裙", "T恤", "外套");
        group(200, "鞋包", 2, new long[] {201, 202, 203}, "单鞋", "双肩包", "手提包");
        group(300, "配饰", 3, new long[] {301, 302}, "项链", "帽子");
        group(400, "家居", 4, new long[] {401, 402}, "抱枕", "杯子");

        info(17652001, 1001, 101, "碎花雪纺连衣裙", "129.00", 280, 96);
        info(17652002, 1001, 102, "条纹宽松T恤", "59.00", 210, 90);
        info(17652003, 1001, 201, "复古圆头单鞋", "199.00", 260, 80);
        info(17652004, 1002, 103, "羊毛呢子大衣", "459.00", 300, 72);
        info(17652005, 1002, 202, "帆布双肩包", "89.00", 240, 70);
        info(17652006, 1002, 301, "珍珠锁骨项链", "39.90", 210, 60);
        info(17652007, 1003, 101, "红色针织连衣裙", "168.00", 290, 50);
        info(17652008, 1003, 302, "毛线贝雷帽", "45.00", 220, 48);
        info(17652009, 1003, 401, "北欧几何抱枕", "69.00", 210, 40);
        info(17652010, 1004, 402, "手绘陶瓷马克杯", "35.00", 250, 36);
        info(17652011, 1004, 203, "复古皮质手提包", "329.00", 270, 30);
        info(17652012, 1004, 102, "纯棉白T恤", "49.00", 230, 24);
        info(17652013, 1001, 401, "棉麻格子抱枕", "59.00", 210, 12);
        info(17652014, 1002, 201, "平底乐福鞋", "179.00", 280, 6);
        Info feedback = info(17652043, 889620072, 0, "意见反馈", "0.00", 210, 200);
        feedback.desc = "对爱逛街有什么意见和建议？请在这里留言告诉我们。";
        Info outing = show(17652101, 1003, "周末出游穿搭", 2);
        shop(outing, "mia的衣橱", 17652007);
        shop(outing, "贝雷帽小铺", 17652008);
        shop(outing, "碎花裙专卖", 17652001);
        Info desk = show(17652102, 1004, "我的复古书桌", 1);
        shop(desk, "陶瓷工坊", 17652010);
        shop(desk, "老皮匠", 17652011);

        album(3001, 1001, "春天的碎花", "温柔的碎花单品合集", 1, 90, 17652001, 17652007, 17652002);
        album(3002, 1002, "通勤必备", "上班路上的好搭档", 1, 70, 17652004, 17652005, 17652014);
        album(3003, 1003, "温馨小窝", "让家更舒服的小物", 2, 40, 17652009, 17652013, 17652010);
        album(3004, 1004, "复古控", "老派的才耐看", 3, 30, 17652011, 17652003);
        albumCategories.add(new AlbumCategory("1", "穿搭"));
        albumCategories.add(new AlbumCategory("2", "家居"));
        albumCategories.add(new AlbumCategory("3", "复古"));
        albumCategories.add(new AlbumCategory("4", "美食"));

        loves.add(new Love(1002, 1, 17652001, ago(20)));
        loves.add(new Love(1003, 1, 17652001, ago(18)));
        loves.add(new Love(1004, 1, 17652002, ago(16)));
        loves.add(new Love(1001, 1, 17652004, ago(14)));
        loves.add(new Love(1001, 1, 17652007, ago(12)));
        loves.add(new Love(1002, 3, 3001, ago(11)));
        loves.add(new Love(1003, 3, 3001, ago(9)));
        loves.add(new Love(1001, 3, 3002, ago(7)));

        events.add(new Event(501, "冬季穿搭大赛", "晒出你的冬季搭配，点赞最多的十位送出红包。", ago(48), now + 5 * 24 * HOUR));
        events.add(new Event(502, "圣诞好物节", "圣诞礼物清单征集，敬请期待。", now + 24 * HOUR, now + 10 * 24 * HOUR));

        comments.add(new Comment(nextId(), 2, 17652001, 1002, 0, "这条裙子好美！", ago(19)));
        comments.add(new Comment(nextId(), 2, 17652001, 1001, 1002, replyText(1002, "谢谢，很显瘦哦"), ago(18.5)));
        comments.add(new Comment(nextId(), 2, 17652004, 1003, 0, "大衣是什么牌子的？", ago(10)));
        comments.add(new Comment(nextId(), 1, 3001, 1003, 0, "求链接", ago(8)));
        comments.add(new Comment(nextId(), 2, 17652043, 1002, 0, "希望增加夜间模式", ago(30)));
        comments.add(new Comment(nextId(), 3, 501, 1002, 0, "我来参加！", ago(5)));
        comments.add(new Comment(nextId(), 3, 501, 1001, 0, "期待结果", ago(4)));

        sysMsgs.add(new SysMsg("欢迎来到<b>爱逛街</b>，和好友一起发现好东西！", IMG + "/sys/welcome.jpg", ago(72)));
        sysMsgs.add(new SysMsg("<b>冬季穿搭大赛</b>开始啦，快来晒搭配。", IMG + "/sys/event501.jpg", ago(47)));
        sysMsgs.add(new SysMsg("爱逛街 " + latestVersion + " 发布，新增双12专区。", IMG + "/sys/update.jpg", ago(3)));

        String[] tagNames = {"羽绒服", "毛衣", "打底裤", "雪地靴", "短靴", "围巾", "手套", "帽子", "口红", "面膜", "剃须刀", "男士皮夹"};
        for (int i = 0; i < tagNames.length; i++) {
            d12Tags.put(9101L + i, new D12Tag(9101 + i, tagNames[i]));
        }
        d12Categories.add(new D12Category(9201, "冬装", 9101, 9102, 9103, 9106, 9107, 9108, 9104));
        d12Categories.add(new D12Category(9202, "鞋靴", 9104, 9105, 9103, 9101, 9102, 9106, 9107));
        d12Categories.add(new D12Category(9203, "美妆", 9109, 9110, 9106, 9108, 9102, 9107, 9101));
        d12Categories.add(new D12Category(9204, "型男", 9111, 9112, 9101, 9102, 9105, 9107, 9108));
        topics.add(new Topic("生活", true, 9201, 9202));
        topics.add(new Topic("新品", true, 9203));
        topics.add(new Topic("特色", true, 9201, 9203));
        topics.add(new Topic("爷们", true, 9204));
        topics.add(new Topic("美丽", false));
        double[] prices = {599, 259, 79, 329, 399, 129, 59, 89, 199, 149, 459, 269, 899, 359, 429, 99};
        for (int i = 0; i < 16; i++) {
            long tag = i < 12 ? 9101 + i : new long[] {9101, 9102, 9104, 9109}[i - 12];
            d12Items.add(new D12Item(4100001 + i, tag, d12Tags.get(tag).name + " 双12特惠款" + (i + 1),
                    prices[i], 210 + (i % 4) * 20));
        }
        wishLists.put(1001L, new ArrayList<Long>(List.of(4100001L, 4100004L)));
        wishLists.put(1002L, new ArrayList<Long>(List.of(4100001L)));
        couponPool.addAll(List.of(5, 10, 20, 50, 5));

        home.add(new HomeEntry(true, 7, "冬季穿搭大赛", "501"));
        home.add(new HomeEntry(true, 12, "双12狂欢", ""));
        home.add(new HomeEntry(true, 8, "春天的碎花", "3001"));
        home.add(new HomeEntry(false, 1, women.name, Long.toString(women.tabId)));
        home.add(new HomeEntry(false, 2, "连衣裙", "101"));
        home.add(new HomeEntry(false, 3, "抱枕", "抱枕"));
        home.add(new HomeEntry(false, 4, "单鞋", "201"));
        home.add(new HomeEntry(false, 5, "搜索", ""));
        home.add(new HomeEntry(false, 6, "羊毛呢子大衣", "17652004"));
        home.add(new HomeEntry(false, 7, "圣诞好物节", "502"));
        home.add(new HomeEntry(false, 8, "温馨小窝", "3003"));
        home.add(new HomeEntry(false, 12, "我的双12", ""));

        broadcast("冬季穿搭大赛开始啦", 5, "id", "501");
        broadcast("连衣裙上新了", 2, "tagId", "101");
        broadcast("大家都在搜：抱枕", 3, "keyword", "抱枕");
        broadcast("双12红包等你来领", 7, null, null);
    }

    private void addUser(long id, String nick, String password, String loc) {
        users.put(id, new User(id, nick, password, loc));
    }

    private Category group(long tagId, String name, long tabId, long[] subIds, String... subNames) {
        Category group = new Category(tagId, name, tabId);
        for (int i = 0; i < subIds.length; i++) {
            group.subs.add(new Category(subIds[i], subNames[i], tabId));
        }
        categories.add(group);
        return group;
    }

    private Info info(long infoId, long uid, long tagId, String title, String price, int height, double hoursAgo) {
        Info info = new Info(infoId, uid, tagId, title, title + "，喜欢的朋友不要错过。", price, 210, height, ago(hoursAgo));
        infos.add(info);
        return info;
    }

    /** A show: a post of two photos, in no item category. */
    private Info show(long infoId, long uid, String title, double hoursAgo) {
        Info show = new Info(infoId, uid, 0, title, title + "，链接都在下面。", "", 210, 280, ago(hoursAgo));
        for (int n = 1; n <= 2; n++) {
            show.pictures.add(new Picture(nextId(), infoId, IMG + "/show/" + infoId + "_" + n + ".jpg", ago(hoursAgo)));
        }
        infos.add(show);
        return show;
    }

    /** A shop of a show that sells one of the items: the item's price and page there. */
    private void shop(Info show, String name, long infoId) {
        Info item = info(infoId);
        show.shops.add(new Shop(name, item.price, "http://m.shop.example/item.htm?id=" + item.itemId));
    }

    private void album(long id, long uid, String title, String desc, int catId, double hoursAgo, long... infoIds) {
        Album album = new Album(id, uid, title, desc, catId, ago(hoursAgo));
        for (long infoId : infoIds) {
            album.infoIds.add(infoId);
        }
        albums.add(album);
    }

    synchronized long nextId() {
        return ++nextId;
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    static long parseId(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String replyText(long parentUserId, String content) {
        User parent = users.get(parentUserId);
        return parent == null ? content : "回复" + parent.nick + "：" + content;
    }

    // ---- look-ups ----

    public User user(long id) {
        return users.get(id);
    }

    User userByNick(String nick) {
        for (User u : users.values()) {
            if (u.nick.equals(nick)) {
                return u;
            }
        }
        return null;
    }

    Session session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    /** A new session for a user, as a sign-in makes it (a test may also use it to sign in directly). */
    public Session signIn(long userId) {
        Session s = new Session(MtopApi.random("sid"), userId, MtopApi.random("ec"), MtopApi.random("ts"));
        sessions.put(s.sid, s);
        return s;
    }

    public Info info(long infoId) {
        for (Info i : infos) {
            if (i.infoId == infoId && !i.deleted) {
                return i;
            }
        }
        return null;
    }

    /** An item by any of its ids (info, data or product id): the app's callers pass each of them. */
    Info findInfo(String... ids) {
        for (String s : ids) {
            long id = parseId(s);
            for (Info i : infos) {
                if (!i.deleted && id > 0 && (i.infoId == id || i.dataId == id || i.itemId == id)) {
                    return i;
                }
            }
        }
        return null;
    }

    public Album album(long id) {
        for (Album a : albums) {
            if (a.id == id && !a.deleted) {
                return a;
            }
        }
        return null;
    }

    public Event event(long id) {
        for (Event e : events) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    D12Item d12Item(long itemId) {
        for (D12Item i : d12Items) {
            if (i.itemId == itemId) {
                return i;
            }
        }
        return null;
    }

    D12Category d12CategoryOf(long tagId) {
        for (D12Category c : d12Categories) {
            for (long t : c.tags) {
                if (t == tagId) {
                    return c;
                }
            }
        }
        return null;
    }

    D12Category d12Category(long id) {
        for (D12Category c : d12Categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** Items of an item category: a sub-category's own, or those of every sub of a group. */
    boolean inCategory(Info info, long tagId) {
        if (info.tagId == tagId) {
            return true;
        }
        for (Category g : categories) {
            if (g.tagId == tagId) {
                for (Category s : g.subs) {
                    if (s.tagId == info.tagId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    List<Info> visibleInfos() {
        List<Info> list = new ArrayList<Info>();
        for (Info i : infos) {
            if (!i.deleted) {
                list.add(i);
            }
        }
        return list;
    }

    List<Album> visibleAlbums() {
        List<Album> list = new ArrayList<Album>();
        for (Album a : albums) {
            if (!a.deleted) {
                list.add(a);
            }
        }
        return list;
    }

    /** The visible items of an album. */
    List<Info> albumInfos(Album album) {
        List<Info> list = new ArrayList<Info>();
        for (long id : album.infoIds) {
            Info i = info(id);
            if (i != null) {
                list.add(i);
            }
        }
        return list;
    }

    int loveCount(int type, long targetId) {
        int n = 0;
        for (Love l : loves) {
            if (l.type == type && l.targetId == targetId) {
                n++;
            }
        }
        return n;
    }

    boolean loved(Long uid, int type, long targetId) {
        if (uid == null) {
            return false;
        }
        for (Love l : loves) {
            if (l.uid == uid && l.type == type && l.targetId == targetId) {
                return true;
            }
        }
        return false;
    }

    /** Comments on one thing, newest first. */
    List<Comment> commentsOn(int app, long targetId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.app == app && c.targetId == targetId) {
                list.add(0, c);
            }
        }
        return list;
    }

    List<User> fansOf(long uid) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.follows.contains(uid)) {
                list.add(u);
            }
        }
        return list;
    }

    boolean follows(Long viewer, long uid) {
        User v = viewer == null ? null : users.get(viewer);
        return v != null && v.follows.contains(uid);
    }

    /** The star-level picture, one of five, by how many fans a user has. */
    String star(User u) {
        return IMG + "/star/" + Math.min(5, 1 + fansOf(u.id).size() / 2) + ".png";
    }

    String rank(User u) {
        String[] ranks = {"新人", "逛街达人", "潮流先锋", "时尚教主", "街拍明星"};
        return ranks[Math.min(4, fansOf(u.id).size() / 2)];
    }

    int infoCount(long uid) {
        int n = 0;
        for (Info i : visibleInfos()) {
            if (i.uid == uid) {
                n++;
            }
        }
        return n;
    }

    int albumCount(long uid) {
        int n = 0;
        for (Album a : visibleAlbums()) {
            if (a.uid == uid) {
                n++;
            }
        }
        return n;
    }

    /** Loves a user gave (type 1 items, 3 albums) on things still there. */
    int lovesGiven(long uid, int type) {
        int n = 0;
        for (Love l : loves) {
            if (l.uid == uid && l.type == type && exists(l.type, l.targetId)) {
                n++;
            }
        }
        return n;
    }

    boolean exists(int type, long targetId) {
        return type == 1 ? info(targetId) != null : album(targetId) != null;
    }

    long ownerOf(int type, long targetId) {
        if (type == 1) {
            Info i = info(targetId);
            return i == null ? -1 : i.uid;
        }
        Album a = album(targetId);
        return a == null ? -1 : a.uid;
    }

    /** Loves others gave to a user's items and albums. */
    int lovesReceived(long uid) {
        int n = 0;
        for (Love l : loves) {
            if (l.uid != uid && ownerOf(l.type, l.targetId) == uid) {
                n++;
            }
        }
        return n;
    }

    // ---- changes ----

    void follow(long uid, long target) {
        users.get(uid).follows.add(target);
    }

    /** Sets a love on or off; a new love tells the owner by push. Returns the count after. */
    int setLove(long uid, int type, long targetId, boolean on) {
        boolean had = loved(uid, type, targetId);
        if (on && !had) {
            loves.add(new Love(uid, type, targetId, System.currentTimeMillis()));
            long owner = ownerOf(type, targetId);
            if (owner != uid) {
                pushToUser(owner, users.get(uid).nick + (type == 1 ? "喜欢了你的宝贝" : "喜欢了你的专辑"),
                        type == 1 ? -1 : -2, null, null);
            }
        } else if (!on && had) {
            for (Iterator<Love> it = loves.iterator(); it.hasNext();) {
                Love l = it.next();
                if (l.uid == uid && l.type == type && l.targetId == targetId) {
                    it.remove();
                }
            }
        }
        return loveCount(type, targetId);
    }

    Comment addComment(int app, long targetId, long uid, long parentUserId, String content) {
        String text = parentUserId > 0 ? replyText(parentUserId, content) : content;
        Comment c = new Comment(nextId(), app, targetId, uid, parentUserId, text, System.currentTimeMillis());
        comments.add(c);
        String nick = users.get(uid).nick;
        if (app != 3) {
            long owner = ownerOf(app == 2 ? 1 : 3, targetId);
            if (owner != uid) {
                pushToUser(owner, nick + (app == 2 ? "评论了你的宝贝" : "评论了你的专辑"), app == 2 ? -3 : -4, null, null);
            }
            if (parentUserId > 0 && parentUserId != uid && parentUserId != owner) {
                pushToUser(parentUserId, nick + "回复了你的评论", app == 2 ? -3 : -4, null, null);
            }
        } else if (parentUserId > 0 && parentUserId != uid) {
            pushToUser(parentUserId, nick + "回复了你的评论", 5, "id", Long.toString(targetId));
        }
        return c;
    }

    Album createAlbum(long uid, String title) {
        Album a = new Album(nextId(), uid, title, "", 1, System.currentTimeMillis());
        albums.add(a);
        return a;
    }

    // ---- push messages ----

    private PushMessage push(Long userId, String deviceId, String msg, int target, String key, String value) {
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("msg", msg);
        content.put("target", target);
        if (key != null) {
            content.put(key, value);
        }
        PushMessage m = new PushMessage("m" + nextId(), userId, deviceId, content);
        pushMessages.add(m);
        return m;
    }

    /** A message for every device. */
    public PushMessage broadcast(String msg, int target, String key, String value) {
        return push(null, null, msg, target, key, value);
    }

    public PushMessage pushToUser(long userId, String msg, int target, String key, String value) {
        return push(userId, null, msg, target, key, value);
    }

    public PushMessage pushToDevice(String deviceId, String msg, int target, String key, String value) {
        return push(null, deviceId, msg, target, key, value);
    }

    /** The next poll of this device gets the stop message (type 3) instead of messages. */
    public void stopDevice(String deviceId) {
        device(deviceId).stopPending = true;
    }

    Device device(String id) {
        Device d = devices.get(id);
        if (d == null) {
            d = new Device(id);
            devices.put(id, d);
        }
        return d;
    }

    /** Messages a device has not acknowledged: broadcasts, its own, and those of its user. */
    List<PushMessage> pendingPush(String deviceId, Long userId) {
        List<PushMessage> list = new ArrayList<PushMessage>();
        for (PushMessage m : pushMessages) {
            boolean broadcast = m.userId == null && m.deviceId == null;
            boolean mine = deviceId.equals(m.deviceId) || (userId != null && userId.equals(m.userId));
            if (broadcast ? !m.ackedBy.contains(deviceId) : mine && m.ackedBy.isEmpty()) {
                list.add(m);
            }
        }
        return list;
    }

    void ackPush(String deviceId, String ids) {
        if (ids == null) {
            return;
        }
        for (String id : ids.split(",")) {
            for (PushMessage m : pushMessages) {
                if (m.id.equals(id.trim())) {
                    m.ackedBy.add(deviceId);
                }
            }
        }
    }
}
