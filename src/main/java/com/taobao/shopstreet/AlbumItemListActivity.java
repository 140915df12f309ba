/*
 * Shows an album's items in a pull-to-refresh list under a header with the owner's nick, avatar
 * and a collapsible description, and offers sharing to several partners. onCreate sets up a
 * PagedListCache keyed by this activity's hash code with the album and user ids and asks for page
 * 1. Results arrive through handler at handleMessage, which calls showData to build the adapter
 * and header on the first success and then append that page's items. Pulling the list asks for the
 * next page while fewer items are shown than the loader's total, and a failed pull steps page
 * back. The same hash-code key is passed to ItemDetailV2Activity so it reads the same cache, and
 * onDestroy releases it.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.connector.ApiRequest;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.shopstreet.adapter.AlbumItemAdapter;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.TagItem;
import com.taobao.shopstreet.util.BitmapUtil;
import com.taobao.shopstreet.widget.ShareDialog;
import com.taobao.shopstreet.wxapi.WXEntryActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.x;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;
import com.taobao.tao.util.TBDrawable;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumItemListActivity extends Activity implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener,
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>, ImageListener {
    /**
     * Created in onCreate with this activity as its callback and passed to every loadPage call, so
     * load results reach handleMessage on the main thread.
     */
    private Handler handler;
    private AlbumItemAdapter adapter = null;
    private ProgressDialog progressDialog;

    private PagedListCache dataLoader;
    private ImageHandler imageHandler;
    private ShareDialog shareDialog;

    private ImageView avatarView;

    private PullToRefreshListView listView;
    private Button backButton, shareButton;

    private TextView titleView, nickView, descView;
    private ImageView moreView;

    /**
     * page is the last page number requested, starting at 1; totalCount is copied from the loader
     * in showData and compared with the adapter's count in onRefresh.
     */
    private int page = 1, totalCount;
    private long albumId, userId;

    /**
     * Loads only the header avatar; feedImage receives each decoded image because this activity is
     * its listener.
     */
    private ImageGroupImp imageGroup;

    private com.tencent.mm.sdk.openapi.e wxApi;

    /**
     * Set once in bindHeader when the description is wider than two lines; onClick uses it to
     * decide whether collapsing or expanding also toggles moreView.
     */
    private boolean descOverflow = false;

    /**
     * page is the msg.arg1 of a success message. The first call builds the adapter and adds the
     * header before setAdapter, because a ListView takes header views only before its adapter is
     * set.
     */
    private void showData(int page) {
        if (adapter == null) {
            adapter = new AlbumItemAdapter(this);

            ListView actualListView = (ListView) listView.getRefreshableView();
            actualListView.addHeaderView(createHeader());

            bindHeader();

            ((ListView) listView.getRefreshableView()).setAdapter(adapter);
            ((ListView) listView.getRefreshableView())
                    .setRecyclerListener(adapter);
            ((ListView) listView.getRefreshableView())
                    .setOnItemClickListener(this);
        }
        // If the loader holds nothing for this page, no rows are appended, but totalCount is still
        // refreshed.
        if (dataLoader.getPage(page) != null) {
            adapter.addItems(dataLoader.getPage(page));
            adapter.notifyDataSetChanged();
        }
        totalCount = dataLoader.getTotal();
    }

    private void initViews() {

        listView = (PullToRefreshListView) findViewById(R.id.listview_albumitem_list);
        backButton = (Button) findViewById(R.id.button_back_albumitem_list);
        shareButton = (Button) findViewById(R.id.button_share_albumitem_list);
        titleView = (TextView) findViewById(R.id.text_title_albumitem_list);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        listView.setOnRefreshListener(this);

        ListView actualListView = (ListView) listView.getRefreshableView();
        actualListView.setCacheColorHint(0x00000000);
        actualListView.setDividerHeight(0);
        actualListView.setSelector(R.color.transparent);
        actualListView.setFastScrollEnabled(true);

        // Avatar image group; feedImage puts the loaded image into avatarView.
        imageGroup = new ImageGroupImp("album_item_list",
                ShopStreetApp.instance, 1, 2);
        imageGroup.setImageListener(this);

    }

    /**
     * Built lazily on the first share-button tap and then reused; its buttons report to this
     * activity's onClick.
     */
    private void createShareDialog() {
        shareDialog = new ShareDialog(this, this);
        Window window = shareDialog.getWindow();
        android.view.WindowManager.LayoutParams wl = new android.view.WindowManager.LayoutParams();
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        shareDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * type is the partner code sent as "partner". Request code 16 is the one onActivityResult
     * checks. If the loader has no extras yet, this returns without opening the editor and leaves
     * the dialog open.
     */
    private void shareTo(int type) {
        HashMap<String, Object> info = dataLoader.getExtras();
        if (info == null) {
            return;
        }
        Intent intent = new Intent(this, ShareEditActivity.class);
        intent.putExtra("partner", type);
        intent.putExtra("type", 3);
        intent.putExtra("id", Long.toString(albumId));
        intent.putExtra("uid", Long.toString(userId));

        TBDrawable drawable = null;
        // The cover thumbnail is attached only if it is already in the image cache; it is scaled
        // to 150x150 before going into the intent.
        Object obj = ShopStreetApp.imageCache.getDrawalbe(
                coverUrl(), 1);
        if (obj != null) {
            drawable = (TBDrawable) obj;
            intent.putExtra("bitmap", BitmapUtil
                    .scaleBitmap(drawable.getBitmap(), 150, 150));
        }
        this.startActivityForResult(intent, 16);
        shareDialog.dismiss();
    }

    /** The album's first picture, shown as its cover. */
    private String coverUrl() {
        // Gives an empty string when page 1 is not loaded or has no items.
        ArrayList first = dataLoader.getPage(1);
        return first == null || first.isEmpty() ? "" : ((TagItem) first.get(0)).picUrl;
    }

    private void requestPage() {
        dataLoader.loadPage(page, handler);
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the header's views in fields, so it must run before bindHeader writes to them.
     */
    private View createHeader() {
        View header = LayoutInflater.from(this).inflate(
                R.layout.album_item_header, null);
        avatarView = (ImageView) header
                .findViewById(R.id.image_avatar_item_header);
        nickView = (TextView) header.findViewById(R.id.text_nick_item_header);
        descView = (TextView) header.findViewById(R.id.text_desc_item_header);
        moreView = (ImageView) header.findViewById(R.id.image_more_item_header);
        descView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        return header;
    }

    /**
     * With null extras nothing is filled in. Otherwise it sets title, nick and the HTML-rendered
     * description, decides whether to show the expand marker and starts the avatar load.
     */
    private void bindHeader() {
        HashMap<String, Object> info = dataLoader.getExtras();
        if (info == null) {
            return;
        }
        titleView.setText(info.get("title").toString());
        nickView.setText(info.get("nick").toString());
        Spanned content = Html.fromHtml(info.get("desc").toString());
        descView.setText(content);
        // The raw desc string is measured, not the HTML-rendered one, so markup counts toward
        // the width.
        float textWidth = descView.getPaint().measureText(
                info.get("desc").toString());
        int availableWidth = descView.getWidth();
        // Width is 0 when the header has not been laid out yet, which is the case on first bind.
        // The fallback is screen width minus 97dp. For example, 720px at density 2 gives 526; a
        // 1100px description then gives 1100/526 ≈ 2.09, which shows the marker.
        if (availableWidth == 0) {
            availableWidth = (int) (ShopStreetApp.screenWidth - 97.0F * ShopStreetApp.screenDensity);
        }
        // more than two lines of text: show the expand marker
        if ((textWidth / availableWidth) > 2) {
            moreView.setVisibility(View.VISIBLE);
            descOverflow = true;
        }
        ArrayList<String> uris = new ArrayList<String>();
        uris.add((info.get("avatar").toString()));
        imageGroup.setURIList(uris);
        imageGroup.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for the share editor's request code 16 are handled. A toast is shown
        // only when the editor reports share_success.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 16:
                if (data.getBooleanExtra("share_success", false)) {
                    Toaster.showToast("分享成功");
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.a(AlbumItemListActivity.class.getName(),
                "精选专辑");

        wxApi = com.tencent.mm.sdk.openapi.n.a(
                this, getString(R.string.wx_share_appId));
        setContentView(R.layout.albumitem_list);
        initViews();

        // Both ids default to 0 when the launching intent lacks them.
        albumId = getIntent().getLongExtra("albumId", 0);
        userId = getIntent().getLongExtra("userId", 0);

        // Must exist before loadPage below, which is given this handler for its result.
        handler = new Handler(this);

        // The key is this activity's hash code as a string. It is released in onDestroy and passed
        // as "loader" to the item detail screen.
        dataLoader = PagedListCache
                .getInstance(Integer.toString(this.hashCode()));
        dataLoader.setNick(Long.toString(albumId));
        dataLoader.setToken(Long.toString(userId));
        dataLoader.setPageSize(10);
        dataLoader.setDataType(2);
        // The dialog covers only this first load. Later pulls rely on the list's own refresh
        // indicator, and hideProgress copes with either.
        showProgress();
        dataLoader.loadPage(page, handler);
    }

    @Override
    protected void onDestroy() {
        // Releases the avatar handler taken in feedImage, tears down the image group and adapter,
        // then drops this activity's loader entry.
        if (imageHandler != null) {
            ImagePool.instance().releaseImageHandler(imageHandler);
        }
        if (imageGroup != null) {
            imageGroup.destroy();
            imageGroup = null;
        }

        if (adapter != null) {
            adapter.release();
        }

        dataLoader.release(Integer.toString(this.hashCode()));
        x.c(AlbumItemListActivity.class.getName());

        super.onDestroy();
    }

    @Override
    public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
        // No adapter means no page has been shown yet, so the same page is requested again.
        // Otherwise the next page is fetched while items remain; for example, totalCount 25 with
        // 20 shown raises page from 2 to 3. When every item is shown, message 3 ends the pull with
        // a "no more items" toast.
        if (adapter == null) {
            requestPage();
        } else if (adapter.getCount() < totalCount) {
            page += 1;
            requestPage();
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onProgress(String tag, int loadSize, int total, String uri,
            int handlerID) {

    }

    @Override
    public void feedImage(int succeedBit, String uri, int handlerID) {
        // The group's only URI is the avatar, so every delivered image goes there. The handler is
        // kept so onDestroy can release it.
        imageHandler = ImagePool.instance().getImageHandler(uri, 2);
        avatarView.setImageDrawable(imageHandler.getDrawable());
    }

    @Override
    protected void onResume() {
        x.a(AlbumItemListActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        x.b(AlbumItemListActivity.class.getName());
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.text_desc_item_header:
            // A non-null ellipsize means the text is collapsed, so a tap expands it to 10 lines.
            // Otherwise it collapses back to 2 lines ending in an ellipsis. The marker follows the
            // state only when the text overflows.
            if (descView.getEllipsize() != null) {
                descView.setMaxLines(10);
                descView.setEllipsize(null);
                if (descOverflow) {
                    moreView.setVisibility(View.GONE);
                }
            } else {
                descView.setMaxLines(2);
                descView.setEllipsize(TextUtils.TruncateAt.END);
                if (descOverflow) {
                    moreView.setVisibility(View.VISIBLE);
                }
            }
            break;

        case R.id.image_avatar_item_header:
            Intent intent = new Intent(this, UserPersonalActivity.class);
            // The user id is sent as a string, unlike the long extras this screen receives.
            intent.putExtra("userId", Long.toString(userId));
            startActivity(intent);
            break;
        case R.id.button_back_albumitem_list:
            finish();
            break;
        case R.id.share_dialog_qq:
            shareTo(7);
            x.a(CT.Button, "分享_Qzone");
            break;
        case R.id.share_dialog_renren:
            shareTo(3);
            x.a(CT.Button, "分享_人人");
            break;
        case R.id.share_dialog_sina:
            shareTo(4);
            x.a(CT.Button, "分享_新浪");
            break;
        case R.id.share_dialog_weixin:
            // When wxApi.a() returns false, only a toast is shown. Otherwise a web-page message is
            // built whose URL carries albumId, userId and shareType 3, with the cached cover as
            // thumbnail and the album title as description.
            if (!wxApi.a()) {
                Toaster.showToast(R.string.no_install_wechat);
                return;
            }

            HashMap<String, Object> info = dataLoader.getExtras();
            if (info == null)
                return;
            WXWebpageObject wxMwb = new WXWebpageObject();
            ApiRequest request = new ApiRequest();
            request.addParams("albumId", Long.toString(albumId));
            request.addParams("userId", Long.toString(userId));
            request.addParams("shareType", "3");
            String url = "http://m.share.example/share/share_ext.htm?";
            wxMwb.webpageUrl = request.generalRequestUrl(url);
            WXMediaMessage msg = new WXMediaMessage();
            TBDrawable drawable = null;
            Object obj = ShopStreetApp.imageCache.getDrawalbe(
                    coverUrl(), 1);
            if (obj != null) {
                drawable = (TBDrawable) obj;
                msg.setThumbImage(BitmapUtil.scaleBitmap(drawable.getBitmap(),
                        150, 150));
            }
            msg.title = getString(R.string.share_title_album);
            msg.description = String.valueOf(info
                    .get("title"));
            msg.mediaObject = wxMwb;

            // 构造一个Req
            com.tencent.mm.sdk.openapi.j req = new com.tencent.mm.sdk.openapi.j();
            req.a_3 = WXEntryActivity.appendTimestamp("webPage");
            req.b = msg;
            req.c = 0;

            // 调用api接口发送数据到微信
            wxApi.a(req);
            shareDialog.dismiss();
            x.a(CT.Button, "分享_微信");
            break;
        case R.id.button_share_albumitem_list:
            // Logged-out users are sent to the login screen instead of seeing the dialog. The
            // click is counted either way.
            if (dataLoader != null) {
                if (ShopStreetApp.loggedIn) {
                    if (shareDialog == null) {
                        createShareDialog();
                    }
                    shareDialog.show();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                x.a(CT.Button, "分享");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 0 (network error) and 2 (server error, with an optional message in obj) step page
        // back during a pull, never below 1, undoing onRefresh's increment. Code 1 carries the
        // loaded page in arg1. Code 3 comes from onRefresh. Each message is consumed by returning
        // true.
        switch (msg.what) {
        case 0:
            hideProgress();
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
                if (page > 1) page -= 1;
            }
            Toaster.showToast(R.string.networkerr);
            break;
        case 1:
            hideProgress();
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            showData(msg.arg1);
            break;
        case 2:
            hideProgress();
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
                if (page > 1) page -= 1;
            }
            if (msg.obj != null) {
                Toaster.showToast(msg.obj.toString());
            } else {
                Toaster.showToast("主题不存在或删除！");
            }
            break;
        case 3:
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            Toaster.showToast(R.string.no_more_items);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // the first two rows are list headers; items come in pages of 10
        if (pos >= 2) {
            Intent intent = new Intent(this, ItemDetailV2Activity.class);
            intent.putExtra("mode", 0);
            intent.putExtra("loader", Integer.toString(this
                    .hashCode()));
            // Rows are mapped to a 1-based page and 1-based index within it; for example, pos 13
            // gives (11/10)+1 = page 2 and (11%10)+1 = index 2.
            int page = (pos - 2) / 10 + 1;
            int index = (pos - 2) % 10 + 1;
            intent.putExtra("page", page);
            intent.putExtra("index", index);
            startActivity(intent);
        }
    }
}
