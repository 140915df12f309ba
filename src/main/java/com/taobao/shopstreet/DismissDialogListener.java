/*
 * Button listener that closes the dialog it belongs to, for any button index, and does nothing
 * more.
 */
package com.taobao.shopstreet;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final ShopStreetActivity shopStreetActivity;

    DismissDialogListener(ShopStreetActivity shopStreetActivity) {
        this.shopStreetActivity = shopStreetActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
