/*
 * Collects the user's words for a share, sends a ShareRequest on a one-thread worker, and reports
 * back on the main thread. onCreate reads the extras into fields. onClick checks the text and
 * starts the worker, run makes the network call, and handleMessage closes the progress dialog and
 * acts on the answer. The content and handler fields are shared between the main thread and the
 * worker. Content is always set before the worker starts, so run always sees the checked text.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.model.ShareRequest;

/**
 * Shares an item, show, album or activity to a partner site through the server, with the user's
 * words and the thumbnail the caller hands over. Extras: partner (3 Renren, 4 Sina, 7 Qzone), type
 * (1 item, 2 show, 3 album, 4 activity), id, uid (the owner; none for an activity), bitmap. On
 * success it returns RESULT_OK with "share_success" true.
 */
public class ShareEditActivity extends Activity implements View.OnClickListener, Handler.Callback,
		Runnable {
	private int partner;
	private int type;
	private String id;
	private String uid;
	private String content;

	private EditText contentEdit;
	private ProgressDialog progressDialog;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_edit);
		Intent intent = getIntent();
		partner = intent.getIntExtra("partner", 0);
		type = intent.getIntExtra("type", 1);
		id = intent.getStringExtra("id");
		uid = intent.getStringExtra("uid");
		Bitmap bitmap = intent.getParcelableExtra("bitmap");
		if (bitmap != null) {
			((ImageView) findViewById(R.id.share_edit_image)).setImageBitmap(bitmap);
		}
		// Any partner other than 3 or 4 gets the last name. That includes the default 0 when the
		// extra is missing.
		String site = partner == 3 ? "人人网" : partner == 4 ? "新浪微博" : "QQ空间";
		((TextView) findViewById(R.id.share_edit_title)).setText("分享到" + site);
		contentEdit = (EditText) findViewById(R.id.share_edit_content);
		findViewById(R.id.share_edit_back).setOnClickListener(this);
		findViewById(R.id.share_edit_send).setOnClickListener(this);
		// Created on the main thread, so handleMessage runs there even though run posts from the
		// worker.
		handler = new Handler(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_edit_back) {
			finish();
			return;
		}
		// Trimmed, so text made only of spaces counts as empty and nothing is sent.
		content = contentEdit.getText().toString().trim();
		if (content.length() == 0) {
			Toaster.showToast(R.string.notice_empty_input);
			return;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// This Runnable goes to a single-thread ThreadPage, so run executes off the screen's own
		// thread.
		ThreadPage worker = new ThreadPage(1);
		worker.setAutoDestory(true);
		worker.execute(this, 1);
	}

	@Override
	public void run() {
		// Message 99 stands for no network. handleMessage then shows the network error and leaves
		// the screen open for another try.
		if (!NetWork.isNetworkAvailable(this)) {
			handler.sendEmptyMessage(99);
			return;
		}
		ShareRequest request = new ShareRequest(partner, type, id, uid, content);
		ApiResult2 result = new ApiClient(ShopStreetApp.instance, null, request).send((byte[]) null);
		// What 1 carries the result, which may be null. handleMessage treats a null result as a
		// failure.
		handler.obtainMessage(1, result).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dismissed before any branch, so the dialog closes whether the share worked or not.
		progressDialog.dismiss();
		ApiResult2 result = (ApiResult2) msg.obj;
		if (msg.what == 99) {
			Toaster.showToast(R.string.networkerr);
		} else if (result != null && result.isSuccess()) {
			setResult(RESULT_OK, new Intent().putExtra("share_success", true));
			finish();
		} else if (result != null && result.getMsg() != null) {
			Toaster.showToast(result.getMsg());
		} else {
			Toaster.showToast(R.string.load_failed);
		}
		return true;
	}
}
