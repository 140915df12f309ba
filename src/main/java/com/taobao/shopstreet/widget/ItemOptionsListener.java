/*
 * Handles an item's options dialog. Choice 0 deletes the item by running an ItemDeleteTask on a
 * one-thread ThreadPage. Choice 1 opens EditItemActivity for result code 1 with the item id, info
 * id and current description.
 */
package com.taobao.shopstreet.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.taobao.threadpool2.ThreadPage;

import com.taobao.shopstreet.EditItemActivity;

/**
 * Listener when user choose an option
 *
 */
class ItemOptionsListener implements DialogInterface.OnClickListener {
	final ItemDetailView view;

	ItemOptionsListener(ItemDetailView view) {
		this.view=view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		switch (which) {
		case 0:
			ThreadPage threadPage = new ThreadPage(1);
			threadPage.setAutoDestory(true);
			threadPage.execute(new ItemDeleteTask(this), 1);
			break;
		case 1:
			// to edit info
			Intent intent = new Intent(view.getContext(), EditItemActivity.class);
			// The ids are passed as decimal strings, the same form ItemDeleteTask sends.
			intent.putExtra("iid", Long.toString(view.itemInfo.itemId));
			intent.putExtra("did", Long.toString(view.itemInfo.infoId));
			intent.putExtra("content", view.itemInfo.desc);
			((Activity) view.getContext()).startActivityForResult(
					intent, 1);
			break;
		}
	}

}
