/*
 * Handles a choice in an item's album dialog. Choice 0 opens ChooseAlbumActivity and choice 1
 * opens CreateAlbumActivity; both carry the item's infoId, itemId and uid and start without
 * waiting for a result.
 */
package com.taobao.shopstreet.widget;

import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.shopstreet.ChooseAlbumActivity;
import com.taobao.shopstreet.CreateAlbumActivity;

/**
 * Listener when user choose an option
 *
 */
class ItemAlbumOptionsListener implements DialogInterface.OnClickListener {
	final ItemDetailView view;

	ItemAlbumOptionsListener(ItemDetailView view) {
		this.view=view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		switch (which) {
		case 0:
			Intent intent = new Intent(view.getContext(), ChooseAlbumActivity.class);
			intent.putExtra("itemId", view.itemInfo.infoId);
			intent.putExtra("fiid", view.itemInfo.itemId);
			intent.putExtra("fuid", view.itemInfo.uid);
			view.getContext().startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent(view.getContext(), CreateAlbumActivity.class);
			// This is the same infoId as choice 0, but under the key "did" instead of "itemId".
			intent2.putExtra("did", view.itemInfo.infoId);
			intent2.putExtra("fiid", view.itemInfo.itemId);
			intent2.putExtra("fuid", view.itemInfo.uid);
			view.getContext().startActivity(intent2);
			break;
		}
	}

}
