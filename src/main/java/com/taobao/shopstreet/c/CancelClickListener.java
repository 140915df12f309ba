/*
 * Negative-button handler for the update dialog: it closes the dialog and sets the manager's
 * cancelled flag, which DownloadThread checks after each chunk and then stops.
 */
package com.taobao.shopstreet.c;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final UpdateManager manager;

    CancelClickListener(UpdateManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.cancelled = true;
    }
}
