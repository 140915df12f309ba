/*
 * Closes the prompt, then builds an UpdateManager for the activity's updateInfo download URL with
 * local name shopstreepApp.apk and shows its update dialog.
 */
package com.taobao.shopstreet;

import android.content.DialogInterface;

import com.taobao.shopstreet.c.UpdateManager;

class DownloadApkDialogListener implements DialogInterface.OnClickListener {
    final ShopStreetActivity shopStreetActivity;

    DownloadApkDialogListener(ShopStreetActivity shopStreetActivity) {
        this.shopStreetActivity = shopStreetActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // updateInfo must already be set when this button is pressed.
        UpdateManager updateManager = new UpdateManager(shopStreetActivity,
                shopStreetActivity.updateInfo.getDownloadUrl(), "shopstreepApp.apk");
        updateManager.showUpdateDialog();
    }
}
