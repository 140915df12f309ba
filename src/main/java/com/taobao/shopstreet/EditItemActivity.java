/*
 * Lets the user rewrite an item's description, sends it to the server and hands the new text back
 * to the caller. onCreate builds the views and prefills the editor from the launching intent.
 * Tapping publish shows a progress dialog and runs this activity's run method on a ThreadPage
 * worker. run sends an ItemEditRequest and posts message 1, or 0 when there is no network, to the
 * handler; handleMessage then runs on the UI thread and either returns RESULT_OK with a "desc"
 * extra or shows a network error. The content and publishResult fields carry data between the two
 * threads.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.ItemEditRequest;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.statistic.StatLog;

/**
 * 编辑描述页面。
 * 
 */
public class EditItemActivity extends Activity implements Handler.Callback, TextWatcher, View.OnClickListener,
        Runnable {

    private Button cancelButton;
    private Button publishButton;
    private TextView titleView;
    private EditText contentEdit;
    private TextView numHintView;

    /**
     * 还可以输入多少个字
     */
    private int charsLeft;
    /**
     * Read from the "iid" and "did" extras and sent as the request's item id and data id.
     */
    private String itemId;
    private String shopId;
    /**
     * Starts as the "content" extra, is replaced on publish by the trimmed editor text, and is
     * read by run on the worker thread.
     */
    private String content;

    /**
     * Written by run on the worker thread before message 1 is posted, so handleMessage sees the
     * result that belongs to that message.
     */
    private ApiResult2 publishResult;

    /**
     * 执行耗时任务时的进度框
     */
    private ProgressDialog progressDialog;

    private Handler handler;
    /**
     * The launching intent is kept so the result reuses it with "desc" added.
     */
    private Intent intent;

    public void afterTextChanged(Editable editable) {

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on the main thread because handler is created there in initViews. Every message first
     * closes the progress dialog, so neither outcome leaves it open.
     */
    public boolean handleMessage(Message msg) {
        hideProgress();
        switch (msg.what) {
        case 0:
            Toaster.showToast(R.string.networkerr);
            break;
        case 1:
            // A null result and an unsuccessful result both show the same network error toast, and
            // the screen stays open so the user can retry.
            if (publishResult != null && publishResult.isSuccess()) {
                intent.putExtra("desc", content);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toaster.showToast(R.string.networkerr);
            }
            break;
        default:
            break;
        }
        return true;
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_cancel_common_input:
            finish();
            break;
        // 提交修改的描述内容
        case R.id.button_publish_common_input:
            // Only the trimmed text is sent, and the same trimmed text is returned as "desc".
            content = contentEdit.getText().toString().trim();
            if (content != null) {
                // The dialog is shown before the worker starts, so it is already visible while the
                // request runs.
                showProgress();
                ThreadPage thread = new ThreadPage(2);
                thread.setAutoDestory(true);
                thread.execute(this, 2);
            }
            break;
        default:
            break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatLog.logValue(EditItemActivity.class.getName(), "编辑宝贝");

        initViews();
        readIntentExtras();
    }

    protected void onDestroy() {
        StatLog.destroyPage(EditItemActivity.class.getName());

        super.onDestroy();
    }

    protected void onPause() {
        StatLog.endPage(EditItemActivity.class.getName());

        super.onPause();
    }

    protected void onResume() {
        StatLog.logMessage(EditItemActivity.class.getName());

        super.onResume();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the whole editor text against 140. For example, 150 characters gives -10, and the
        // hint keeps showing the last non-negative value.
        charsLeft = 140 - contentEdit.getText().length();
        if (charsLeft >= 0) {
            numHintView.setText(Integer.toString(charsLeft));
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        setContentView(R.layout.common_input);
        titleView = (TextView) findViewById(R.id.title_common_input);
        titleView.setText("编辑描述");

        cancelButton = (Button) findViewById(R.id.button_cancel_common_input);
        cancelButton.setOnClickListener(this);
        publishButton = (Button) findViewById(R.id.button_publish_common_input);
        publishButton.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.content_common_input);
        contentEdit.addTextChangedListener(this);
        numHintView = (TextView) findViewById(R.id.num_hint_common_input);
        // The handler must exist before any publish, because run posts its outcome through it.
        handler = new Handler(this);
    }

    /**
     * 读取调用者传递而来的一些数据
     */
    private void readIntentExtras() {
        intent = getIntent();
        itemId = intent.getStringExtra("iid");
        shopId = intent.getStringExtra("did");
        content = intent.getStringExtra("content");

        // An absent or empty extra leaves the editor blank and the hint at its layout value.
        if (content != null && content.length() > 0) {
            contentEdit.setText(content);
            charsLeft = 140 - content.length();
            if (charsLeft >= 0) {
                numHintView.setText(Integer.toString(charsLeft));
            }
            // 光标定在内容末尾
            contentEdit.setSelection(content.length());
        }
    }

    /**
     * Runs on the worker thread. Both the sid and token flags are set on the request, and the
     * result is stored in a field rather than in the message.
     */
    public void run() {
        if (NetWork.isNetworkAvailable(this)) {
            ItemEditRequest request = new ItemEditRequest();
            request.setItemId(itemId);
            request.setDataId(shopId);
            request.setContent(content);
            request.setSidRequired(true);
            request.setTokenRequired(true);
            ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, request);
            publishResult = apiClient.send(null);
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    private void showProgress() {
        // A new dialog is made for each publish, and the field keeps the latest one so that
        // hideProgress dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }
}
