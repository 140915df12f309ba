package com.taobao.shopstreet.messagecenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.UpdateResponse;
import com.taobao.shopstreet.util.UpdateHelper;

/**
 * About screen; handleMessage receives the result of an update check, with what 1 carrying an
 * UpdateResponse and 99 signalling a network error.
 */
public class MessageCenterAboutActivity extends Activity
    implements Handler.Callback {

  Handler handler;
  ProgressDialog progressDialog;
  String currentVersion;
  private ImageView checkUpdateView;
  private TextView versionText;

  public boolean handleMessage(Message paramMessage) {
    switch (paramMessage.what) {
      // The progress dialog is dismissed first on every outcome. A null or invalid UpdateResponse
      // shows nothing at all, a newer one is offered with the server's message, otherwise a toast reports the
      // app is already current.
      case 1:
        progressDialog.dismiss();
        UpdateResponse localVersionInfo = (UpdateResponse)paramMessage.obj;
        if ((localVersionInfo != null) && (localVersionInfo.isSuccess())) {
          if (localVersionInfo.isUpdateAvailable(currentVersion)) {
            UpdateHelper.showUpdate(localVersionInfo, this, currentVersion);
            break;
          }
          Toaster.showToast("已经是最新版本");
        }
        break;
      case 99:
        progressDialog.dismiss();
        Toaster.showToast(R.string.networkerr);
        break;
      default:
        break;
    }
    return true;
  }

  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    // Messages are handled on the thread that creates this Handler, here the UI thread, so dialogs
    // and toasts are safe to touch.
    this.handler = new Handler(this);
    setContentView(R.layout.v2_messagecenter_settings_about);
    ((Button)findViewById(R.id.mc_goback)).setOnClickListener(new AboutBackListener(this));
    this.checkUpdateView = ((ImageView)findViewById(R.id.mc_checkupdate));
    this.checkUpdateView.setOnClickListener(new CheckUpdateListener(this));
    this.versionText = ((TextView)findViewById(R.id.mc_current_version_text));
    this.versionText.setText(getString(R.string.message_center_versiontext) + getString(R.string.current_version));
  }
}
