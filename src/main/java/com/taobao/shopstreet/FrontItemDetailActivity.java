/*
 * Shows the detail of one item named by the "iid" and "uid" extras. onCreate shows a progress
 * dialog and runs run on a ThreadPage. run sends an ItemDetailRequest, stores the response in
 * itemDetail, then posts 1, or 99 without network, through a SafeHandler. handleMessage fills the
 * title and the ItemDetailView. onActivityResult passes results from screens opened from the
 * detail view back into it by request code, and the lifecycle callbacks pause, resume and free the
 * view's images.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.taobao.util.SafeHandler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.shopstreet.connectorhelper.ItemDetailRequest;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.widget.ItemDetailView;
import com.taobao.statistic.StatLog;

/**
 * 宝贝详情（只显示单个宝贝的详情内容）
 * 
 */
public class FrontItemDetailActivity extends Activity implements Handler.Callback, View.OnClickListener,
        Runnable {
    private Button backButton;
    private TextView titleView;

    private ItemDetailView detailView;

    /**
     * 执行网络访问等耗时操作时，将显示此进度框
     */
    private ProgressDialog progressDialog;

    /**
     * 后台线程通过它通知界面
     */
    private Handler handler;

    private String iid;
    private String uid;

    private ItemDetailResponse itemDetail;

    public boolean handleMessage(Message msg) {
        // The dialog is created in onCreate before the worker starts, so it is never null here.
        progressDialog.dismiss();
        switch (msg.what) {
        case 1:
            if (itemDetail != null && itemDetail.isSuccess()) {
                // The title is parsed as HTML before it is shown.
                titleView.setText(Html.fromHtml(itemDetail.title));
                detailView.setmItemDetailInfo(itemDetail);
            } else {
                // A null response closes the dialog without any toast. Only a response that
                // reports failure shows item_no_found.
                if (itemDetail != null && !itemDetail.isSuccess()) {
                    Toaster.showToast(R.string.item_no_found);
                }
            }
            break;
        case 99:
            Toaster.showToast(R.string.networkerr);
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // 请求编辑描述
            case 1:
                // Code 1 reads the text under "desc", the key that EditItemActivity sets when its
                // publish succeeds.
                String content = data.getStringExtra("desc");
                if (content != null) {
                    detailView.setDescText(content);
                }
                break;
            // Codes 10 to 13 each call the matching action on the detail view again.
            case 10:
                detailView.loveItem();
                break;
            case 11:
                detailView.followUser();
                break;
            case 12:
                detailView.showAlbumMenu();
                break;
            case 13:
                detailView.commitComment();
                break;
            default:
                break;
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.front_item_detail_backbutton:
            finish();
            break;
        default:
            break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatLog.logValue(FrontItemDetailActivity.class.getName(), "宝贝详情_单个");

        setContentView(R.layout.front_item_detail);
        backButton = (Button) findViewById(R.id.front_item_detail_backbutton);
        titleView = (TextView) findViewById(R.id.front_item_detail_titletv);
        detailView = (ItemDetailView) findViewById(R.id.front_item_detailview);

        backButton.setOnClickListener(this);
        // A SafeHandler with this activity as its callback delivers the worker's messages to
        // handleMessage.
        handler = new SafeHandler(this);

        Intent intent = getIntent();
        iid = intent.getStringExtra("iid");
        uid = intent.getStringExtra("uid");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        ThreadPage thread = new ThreadPage(1);
        thread.execute(this, 1);
        thread.setAutoDestory(true);
    }

    protected void onDestroy() {
        // Image handlers are released before the images are destroyed.
        detailView.releaseImageHandlers();
        detailView.destroyImages();

        StatLog.destroyPage(FrontItemDetailActivity.class.getName());

        super.onDestroy();
    }

    protected void onResume() {
        detailView.resumeImages();
        StatLog.logMessage(FrontItemDetailActivity.class.getName());

        super.onResume();
    }

    protected void onStop() {
        // Images are paused in onStop and resumed in onResume.
        detailView.pauseImages();
        StatLog.endPage(FrontItemDetailActivity.class.getName());

        super.onStop();
    }

    public void run() {
        if (NetWork.isNetworkAvailable(this)) {
            // The client is built without a helper, and the request is attached with setHelper
            // before send.
            ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, null);
            ItemDetailRequest request = new ItemDetailRequest(iid, uid, 0, 0);
            request.setSidRequired(true);
            apiClient.setHelper(request);
            itemDetail = (ItemDetailResponse) apiClient.send(null);
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(99);
        }
    }
}
