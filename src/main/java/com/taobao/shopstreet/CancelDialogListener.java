/*
 * Dialog button listener that dismisses the dialog for any button index and takes no other action.
 */
package com.taobao.shopstreet;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ShopStreetActivity shopStreetActivity;

    CancelDialogListener(ShopStreetActivity shopStreetActivity) {
        this.shopStreetActivity = shopStreetActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
