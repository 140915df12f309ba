/*
 * On a button press, dismisses the dialog and hands the download URL from the activity's
 * updateInfo, with file name shopstreepApp.apk, to a new UpdateManager whose update dialog is
 * shown.
 */
package com.taobao.shopstreet;

import android.content.DialogInterface;

import com.taobao.shopstreet.c.UpdateManager;

class DownloadApkPromptListener implements DialogInterface.OnClickListener {
    final ShopStreetActivity shopStreetActivity;

    DownloadApkPromptListener(ShopStreetActivity shopStreetActivity) {
        this.shopStreetActivity = shopStreetActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        UpdateManager updateManager = new UpdateManager(shopStreetActivity,
                shopStreetActivity.updateInfo.getDownloadUrl(), "shopstreepApp.apk");
        updateManager.showUpdateDialog();
    }
}
