/*
 * Shows album categories in a two-column pull-to-refresh grid. run() does the fetch on a
 * ThreadPage, started either by loadData() with a progress dialog or by a pull gesture. It stores
 * the response in albumListResult and posts code 0 or 1 to a Handler built in initView, so
 * handleMessage applies the result on the thread that built the view. loadData() fetches only
 * while albumListResult is still null, while a pull always refetches.
 */
package com.taobao.shopstreet.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.adapter.AlbumCategoryAdapter;
import com.taobao.shopstreet.connectorhelper.AlbumListRequest2;
import com.taobao.shopstreet.connectorhelper.AlbumListResult;
import com.taobao.shopstreet.c.Toaster;

/**
 * Acts as its own refresh listener, handler callback and background task, so all three roles share
 * the fields below.
 */
public class AlbumCategory extends PullToRefreshGridView implements Handler.Callback, PullToRefreshBase.OnRefreshListener<GridView>, Runnable {

    private Context context;
    private Handler handler;
    /**
     * Last response written by run(). It stays null until a fetch finishes, and that null is what
     * lets loadData() start one.
     */
    private AlbumListResult albumListResult;
    private AlbumCategoryAdapter adapter;
    /**
     * Only loadData() creates this, so it is still null when the first fetch came from a pull.
     * handleMessage checks for that before dismissing.
     */
    private ProgressDialog progressDialog;

    public AlbumCategory(Context context) {
        super(context);
        initView(context);
    }

    public AlbumCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlbumCategory(Context context, Mode mode) {
        super(context, mode);
        initView(context);
    }

    private void initView(Context context) {
        // Every constructor calls this right after super, so the grid settings, handler and
        // adapter exist before any refresh can fire. The spacing values are pixels.
        setShowIndicator(false);
        ((GridView) getRefreshableView()).setNumColumns(2);
        ((GridView) getRefreshableView()).setGravity(Gravity.CENTER);
        ((GridView) getRefreshableView()).setHorizontalSpacing(8);
        ((GridView) getRefreshableView()).setVerticalSpacing(8);
        ((GridView) getRefreshableView()).setFadingEdgeLength(0);
        // Bound to the looper of the thread running the constructor, which is where run() delivers
        // its result codes.
        handler = new Handler(this);
        this.context = context;
        adapter = new AlbumCategoryAdapter(context);
        setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // A pull refetches even when albumListResult already holds data, and no progress dialog is
        // shown.
        ThreadPage threadPage = new ThreadPage(1);
        threadPage.setAutoDestory(true);
        threadPage.execute(this, 1);

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // network unavailable
            case 0:
                onRefreshComplete();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toaster.showToast(getResources().getString(R.string.networkerr));
                break;
            // categories loaded
            case 1:
                onRefreshComplete();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null or failed response still ends the refresh and closes the dialog, but
                // leaves whatever the grid already shows.
                if (albumListResult != null && albumListResult.isSuccess())
                {
                    // Calls setAdapter on every successful load, not just the first.
                    adapter.setCategories(albumListResult.groups);
                    ((GridView) getRefreshableView()).setAdapter(adapter);
                }

                break;
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    public void loadData() {
        if (albumListResult == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.show();
            ThreadPage threadPage = new ThreadPage(1);
            threadPage.setAutoDestory(true);
            threadPage.execute(this, 1);
        }

    }

    public void run() {
        // When offline, code 0 is posted without touching albumListResult, so an earlier
        // successful result survives.
        if (!NetWork.isNetworkAvailable(ShopStreetApp.instance)) {
            handler.sendEmptyMessage(0);
            return;
        }
        AlbumListRequest2 albumListRequest=new AlbumListRequest2() ;
        ApiClient client = new ApiClient(ShopStreetApp.instance, null, albumListRequest);
        // The request is sent with no body bytes and the return value is cast directly, so
        // albumListResult may be null or unsuccessful; handleMessage checks both.
        albumListResult = (AlbumListResult) client.send((byte[]) null);
        handler.sendEmptyMessage(1);
    }

}
