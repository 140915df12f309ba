/*
 * Shows the details of one item and lets the user buy it or add it to a wish list. onCreate reads
 * itemId and tagId from the intent and starts run() on a ThreadPage. run() fetches the detail into
 * itemDetail and posts message 1, or 99 when offline, to uiHandler, and handleMessage then fills
 * the item widget on the main thread. The buy and add buttons act only once itemDetail holds a
 * successful result. Adding requires login, going through LoginActivity with request code 1212
 * when needed. The wish-list outcome comes back through the same handler as message 1212.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.taobao.connector.ApiRequest;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;

import com.taobao.shopstreet.connectorhelper.ItemDetailConnectorHelper;
import com.taobao.shopstreet.connectorhelper.ItemDetailResult;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse2;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.widget.ItemWidget;
import com.taobao.statistic.CT;
import com.taobao.statistic.x;
import com.taobao.tao.imagepool.ImagePool;

/*
 * 1212宝贝详情单个商品展示页面
 */
public class SingleItemActivityFor1212 extends Activity implements Callback, OnClickListener, Runnable {

    private Button backButton, buyButton, addToMyButton;

    private ItemWidget itemWidget;

    private ProgressBar loadingBar;

    // 用户加入心愿单时进度条提示
    private ProgressDialog loadingDialog;

    /**
     * Built in onCreate with this activity as its Callback, so messages posted from the worker
     * thread are handled by handleMessage on the main thread.
     */
    Handler uiHandler;

    /**
     * Read from intent extras in onCreate, defaulting to 0 when an extra is missing, and sent to
     * the server as decimal strings.
     */
    private long itemId, tagId;

    /**
     * Written by run() on the worker thread and read by handleMessage and onClick; it stays null
     * until the load finishes, and until then both action buttons do nothing.
     */
    ItemDetailResult itemDetail;

    @Override
    public boolean handleMessage(Message msg) {
        // The progress bar is hidden for every message, including the wish-list result 1212.
        loadingBar.setVisibility(View.GONE);
        switch (msg.what) {
            case 1 :
                // A failed but non-null result shows the server's message; a null result shows
                // nothing, and in both cases the widget stays hidden.
                if (itemDetail != null && itemDetail.isSuccess()) {
                    itemWidget.setVisibility(View.VISIBLE);
                    itemWidget.setItemInfo(itemDetail);
                } else if (itemDetail != null) {
                    Toaster.showToast(itemDetail.getMsg());
                }
                break;
            case 99 :
                Toaster.showToast(R.string.networkerr);
                break;
            // 1212 is the what code for wish-list results. The handler below casts msg.obj to
            // ItemDetailResponse2, so the sender must put one there.
            case 1212 :// 加入心愿单
                // Relies on addToWishList having created and shown loadingDialog before this
                // message arrives.
                loadingDialog.dismiss();
                // Re-enables the button that onClick disabled, whether or not the add succeeded.
                addToMyButton.setClickable(true);
                ItemDetailResponse2 retn = (ItemDetailResponse2) msg.obj;
                if (retn != null && retn.isSuccess()) {
                    Toaster.showToast(retn.message);
                    // 标记心愿单需要刷新
                    if (!Prefs.getInstance().getBoolean("refresh_wish_list",
                            false)) {
                        Prefs.getInstance().putBooleanAndCommit(
                                "refresh_wish_list", true);
                    }
                }
                break;
        }
        // Returning true marks the message as handled.
        return true;
    }

    /**
     * 方法名：addToWishList 功 能：将商品加入心愿单 参 数：null 返回值:void
     */
    private void addToWishList() {
        // 添加到我的1212心愿单
        loadingDialog = new ProgressDialog(SingleItemActivityFor1212.this);
        // The dialog stays up until handleMessage receives message 1212 and dismisses it.
        loadingDialog.show();
        ThreadPage threadPage = new ThreadPage(1);
        threadPage.setAutoDestory(true);
        // A new ThreadPage is made for each add request, and the task gets this activity.
        threadPage.execute(new ItemDetailLoadTask(this), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login continues to addToWishList; a cancelled login leaves the item
        // unadded, and the button was already re-enabled in onClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1212 :
                    addToWishList();
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_for1212_back : // 返回
                finish();
                break;
            case R.id.detail_for1212_buy : // 购买
                if (itemDetail != null && itemDetail.isSuccess()) {
                    // Disabled only while the intent is built; startActivity returns at once, so
                    // the button is re-enabled right after.
                    buyButton.setClickable(false);
                    // 跳转到购买页面
                    Intent intent = new Intent(this, BuyActivity.class);
                    String bkUrl = itemDetail.wapLink;
                    String sid = UserSession.getSid();
                    ApiRequest request = new ApiRequest();
                    // The sid parameter is added only for a non-empty session id, while ttid is
                    // always added; generalRequestUrl builds the final URL from wapLink and these
                    // parameters.
                    if (sid != null && sid.length() > 0) {
                        request.addParams("sid", sid);
                    }
                    request.addParams("ttid", getString(R.string.appTtid));
                    intent.putExtra("URL", request.generalRequestUrl(bkUrl));
                    startActivity(intent);
                    buyButton.setClickable(true);
                    x.a(CT.Button, "1212宝贝_购买");
                }
                break;
            case R.id.detail_for1212_addtomy : // 添加宝贝到我的1212
                if (itemDetail != null && itemDetail.isSuccess()) {
                    // When logged in, the button stays disabled until handleMessage gets message
                    // 1212. On the login path it is re-enabled at once, and a successful login
                    // later reaches addToWishList through onActivityResult.
                    addToMyButton.setClickable(false);
                    if (ShopStreetApp.loggedIn) {
                        // 添加到我的1212心愿单
                        addToWishList();
                    } else {
                        // 未登录时先登录
                        startActivityForResult(new Intent(this, LoginActivity.class),
                                1212);
                        addToMyButton.setClickable(true);
                    }
                    x.a(CT.Button, "1212宝贝_加入我的1212");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.a(SingleItemActivityFor1212.class.getName(), "1212宝贝详情_单个");
        this.setContentView(R.layout.item_detail_single);

        uiHandler = new Handler(this);

        backButton = (Button) findViewById(R.id.detail_for1212_back);
        buyButton = (Button) findViewById(R.id.detail_for1212_buy);
        addToMyButton = (Button) findViewById(R.id.detail_for1212_addtomy);
        itemWidget = (ItemWidget) findViewById(R.id.detail_for1212_itemwidget);
        loadingBar = (ProgressBar) findViewById(R.id.detail_for1212_progressbar);

        backButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        addToMyButton.setOnClickListener(this);

        // Hidden until handleMessage receives a successful detail.
        itemWidget.setVisibility(View.GONE);

        itemId = getIntent().getLongExtra("itemId", 0);
        tagId = getIntent().getLongExtra("tagId", 0);
        // The load starts only after uiHandler and all views exist, because run() posts to
        // uiHandler and handleMessage touches these views.
        ThreadPage threadPage = new ThreadPage(1);
        threadPage.setAutoDestory(true);
        threadPage.execute(this, 1);
    }

    @Override
    protected void onDestroy() {
        if (itemWidget != null) {
            // The widget's images are released first, then the shared ImagePool recycles its
            // bitmaps.
            itemWidget.releaseImage();
            ImagePool.instance().BitmapRecycle();
        }
        x.c(SingleItemActivityFor1212.class.getName());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        x.b(SingleItemActivityFor1212.class.getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        x.a(SingleItemActivityFor1212.class.getName());
        super.onResume();
    }

    @Override
    public void run() {
        // 检测网络
        if (NetWork.isNetworkAvailable(this)) {
            ItemDetailConnectorHelper params = new ItemDetailConnectorHelper();
            params.setItemId(Long.toString(itemId));
            params.setTagId(Long.toString(tagId));
            ApiClient client = new ApiClient(ShopStreetApp.instance, null, params);
            // itemDetail is assigned before the message is sent, so handleMessage reads the new
            // result.
            itemDetail = (ItemDetailResult) client.send((byte[]) null);
            uiHandler.sendEmptyMessage(1);
        } else
            // 断网信息
            uiHandler.sendEmptyMessage(99);
    }
}
