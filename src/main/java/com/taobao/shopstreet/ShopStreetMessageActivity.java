/*
 * Shows a paged list of messages fetched with request type 11 and a session id. Each load runs
 * this activity's run on a one-slot pool, which stores the result in response and posts message 1,
 * or 0 when offline, to the main-thread handler. handleMessage then appends the page to the
 * adapter and updates the paging state. The list footer acts as a load-more button: a tap bumps
 * currentPage and starts the next fetch. currentPage is set on the main thread before each fetch
 * and read by run.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.shopstreet.adapter.MessageAdapter;
import com.taobao.shopstreet.connectorhelper.MessageRequest;
import com.taobao.shopstreet.connectorhelper.MessageResult;
import com.taobao.shopstreet.c.Toaster;

public class ShopStreetMessageActivity extends Activity implements Handler.Callback,
        View.OnClickListener, Runnable {

    /**
     * 1-based page requested by run. On success, handleMessage replaces it with the response's
     * currentPage; on failure after a footer tap, it is stepped back.
     */
    private int currentPage;

    private int itemCount;

    private int totalPages;

    private ListView listView;

    private View footerView;

    private MessageAdapter adapter;

    private Handler handler;

    private ProgressDialog progressDialog;

    /**
     * Written by run on the pool thread and read by handleMessage after the posted message.
     */
    private MessageResult response;

    /**
     * Set by a footer tap and cleared by every result, so a failed load re-enables the footer.
     */
    private boolean loadingMore;

    private void initView() {
        setContentView(R.layout.common_list);
        listView = (ListView) findViewById(R.id.listview_common_list);
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight(0);

        TextView title = (TextView) findViewById(R.id.title_common_list);
        title.setText(R.string.message_center_love_brocast);

        footerView = LayoutInflater.from(this).inflate(R.layout.footer_list,
                null);
        footerView.setOnClickListener(this);
        listView.addFooterView(footerView);
        // The footer is added hidden; updateFooter shows it after the first page only when there
        // is more than one page.
        footerView.setVisibility(View.INVISIBLE);

        Button backButton = (Button) findViewById(R.id.button_back_common_list);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        currentPage = 1;
        handler = new Handler(this);
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);

        ThreadPage threadPage = new ThreadPage(1);
        threadPage.setAutoDestory(true);
        threadPage.execute(this, 1);

        showLoading();
    }

    /**
     * With totalPages 3, the first page shows the footer and page 3 removes it. With a single
     * page, 1 >= 1 removes the footer before it was ever visible.
     */
    private void updateFooter() {
        if (currentPage == 1 && totalPages > 1) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (currentPage >= totalPages) {
            listView.removeFooterView(footerView);
        }
    }

    private void showLoading() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        loadingMore = false;
        switch (msg.what) {
        case 1:
            hideLoading();
            if (response != null && response.isSuccess()) {
                currentPage = response.currentPage;
                itemCount = response.totalNum;
                totalPages = response.totalPage;
                // Items are appended rather than replaced, so pages build up in the order they
                // load.
                adapter.addItems(response.messages);
                updateFooter();
                adapter.notifyDataSetChanged();
            } else if (currentPage > 1) {
                // a failed footer load: the next tap asks for the same page again
                currentPage--;
            }
            break;
        case 0:
            hideLoading();
            // Offline after a footer tap: the bump is undone, for example page 2 back to 1, before
            // the warning toast.
            if (currentPage > 1) {
                currentPage--;
            }
            Toaster.showToast(getString(R.string.networkerr));
            break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_back_common_list:
            finish();
            break;
        case R.id.footer_list:
            // The page is bumped before the fetch; taps while a load is in flight are ignored.
            if (loadingMore) {
                break;
            }
            loadingMore = true;
            currentPage++;
            ThreadPage threadPage = new ThreadPage(1);
            threadPage.setAutoDestory(true);
            threadPage.execute(this, 1);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.taobao.statistic.x.a(ShopStreetMessageActivity.class.getName(), "爱逛街广播");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initData has set the adapter.
        if (adapter != null) {
            adapter.clearLoaders();
        }
        com.taobao.statistic.x.c(ShopStreetMessageActivity.class.getName());
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        com.taobao.statistic.x.b(ShopStreetMessageActivity.class.getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        com.taobao.statistic.x.a(ShopStreetMessageActivity.class.getName());
        super.onResume();
    }
    
    @Override
    public void run() {
        // Reads currentPage as it stands when the pool thread runs, so the bump made in onClick is
        // already in place.
        if (NetWork.isNetworkAvailable(this)) {
            MessageRequest messageRequest = new MessageRequest();
            messageRequest.setPage(currentPage);
            messageRequest.setType(11);
            messageRequest.setSidRequired(true);
            ApiClient client = new ApiClient(ShopStreetApp.instance, null,
                    messageRequest);
            // response may be null or unsuccessful; handleMessage treats both as a failed load.
            response = (MessageResult) client.send((byte[]) null);
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(0);
        }
    }
}
