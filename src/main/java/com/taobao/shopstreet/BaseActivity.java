/*
 * The handler is created on the first startTask and reused after that. The worker reports through
 * one message whose arg1 is 1 for success or 0 for failure. handleMessage closes the dialog opened
 * by the latest startTask before calling onTaskDone.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.SafeHandler;

import com.taobao.shopstreet.c.Toaster;

/**
 * A screen with one background job: startTask shows a wait dialog and runs runTask on a worker,
 * then onTaskDone on the UI thread. A runTask that returns false also shows "load failed".
 */
public abstract class BaseActivity extends Activity implements Handler.Callback, Runnable {
	private Handler handler;
	private ProgressDialog progressDialog;

	protected void startTask() {
		if (handler == null) {
			handler = new SafeHandler(this);
		}
		progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
		ThreadPage worker = new ThreadPage(1);
		worker.setAutoDestory(true);
		worker.execute(this, 1);
	}

	@Override
	public void run() {
		// Runs on the worker. Only the result crosses back to the UI thread, encoded as arg1.
		handler.obtainMessage(1, runTask() ? 1 : 0, 0).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		progressDialog.dismiss();
		// onTaskDone is still called after a failure. Only the toast tells the two outcomes apart.
		if (msg.arg1 == 0) {
			Toaster.showToast(R.string.load_failed);
		}
		onTaskDone();
		return true;
	}

	/** The job, on a worker thread; false when it failed. */
	protected abstract boolean runTask();

	/** After the job, on the UI thread. */
	protected abstract void onTaskDone();
}
