/*
 * On a click it records the current version and shows a progress dialog kept on the activity, then
 * runs itself on a one-thread worker. The worker builds an UpdateRequest from those fields and
 * posts the outcome to the activity's handler. The activity owns the dialog and the reply.
 */
package com.taobao.shopstreet.messagecenter;

import android.app.ProgressDialog;
import android.os.Build;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.View;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.UpdateRequest;

/**
 * Asks the server for the latest version on a worker; posts 1 with the answer, or 99 without a
 * network.
 */
class CheckUpdateListener implements View.OnClickListener, Runnable {
  final MessageCenterAboutActivity activity;

  CheckUpdateListener(MessageCenterAboutActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    // Set on the main thread before the worker starts, because run reads it there.
    activity.currentVersion = activity.getString(R.string.current_version);
    activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.please_wait));
    ThreadPage threadPage = new ThreadPage(1);
    threadPage.setAutoDestory(true);
    threadPage.execute(this, 1);
  }

  public void run() {
    if (!NetWork.isNetworkAvailable(activity)) {
      activity.handler.sendEmptyMessage(99);
      return;
    }
    UpdateRequest request = new UpdateRequest();
    request.setCurrentVersion(activity.currentVersion);
    // The device's Android release text is sent as the os value.
    request.setOs(Build.VERSION.RELEASE);
    Object result = new ApiClient(ShopStreetApp.instance, null, request).send((byte[]) null);
    activity.handler.obtainMessage(1, result).sendToTarget();
  }
}
