/*
 * Base activity for one background load. startLoading runs this activity's own run() on a
 * one-thread ThreadPage and shows a progress dialog. run checks the network, calls fetchData on
 * that worker thread and posts code 1 on success, 2 on failure or 0 with no network. handleMessage
 * then hides the dialog and either calls onDataReady for 1 or shows a network-error toast for 0.
 * onCreate must run first, because run sends through the handler it creates.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;

import com.taobao.shopstreet.c.Toaster;

public abstract class AsyncLoadActivity extends Activity
        implements Handler.Callback, Runnable {
    protected Handler handler;
    private ProgressDialog progressDialog;

    protected void startLoading() {
        ThreadPage page = new ThreadPage(1);
        page.setAutoDestory(true);
        page.execute(this, 1);
        // When called on the UI thread, the dialog is shown before any result message can be
        // handled there, so hideProgress never runs ahead of it.
        showProgress();
    }

    /**
     * Runs on the worker thread.
     *
     * @return whether loading succeeded
     */
    protected abstract boolean fetchData();

    protected abstract void onDataReady();

    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                hideProgress();
                onDataReady();
                break;
            case 2:
                hideProgress();
                break;
            case 0:
                hideProgress();
                Toaster.showToast(getString(R.string.networkerr));
                break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handler = new Handler(this);
    }

    @Override
    public void run() {
        if (NetWork.isNetworkAvailable(this)) {
            if (fetchData()) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }
}
