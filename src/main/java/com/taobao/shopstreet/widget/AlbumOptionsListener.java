/*
 * Handles a choice in an album's options dialog. Choice 0 deletes the album by running an
 * AlbumCommandTask on a one-thread ThreadPage, and the result returns through view.handler.
 * Choices 1 and 2 open EditAlbumActivity for a result, passing the album and user ids plus catId
 * and title from the album item list loader's extras.
 */
package com.taobao.shopstreet.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.taobao.threadpool2.ThreadPage;

import com.taobao.shopstreet.EditAlbumActivity;

/**
 * Listener when user choose an option
 * 
 */
class AlbumOptionsListener implements DialogInterface.OnClickListener {

	final AlbumDetailView view;

	AlbumOptionsListener(AlbumDetailView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before the switch, so it also closes for an index outside 0 to
		// 2, which does nothing else.
		dialog.dismiss();

		switch (which) {
		case 0:
			ThreadPage threadPage = new ThreadPage(1);
			threadPage.setAutoDestory(true);
			threadPage.execute(new AlbumCommandTask(this), 1);
			break;
		case 1:
			// to edit info
			Intent intent = new Intent(view.getContext(), EditAlbumActivity.class);
			// Mode 1 edits the info: the title goes in as content and the request code is 1.
			intent.putExtra("mod", 1);
			intent.putExtra("aid", view.albumId);
			intent.putExtra("uid", view.uid);
			// get(...).toString() throws NullPointerException if the loader's extras lack catId,
			// title or, for choice 2, desc.
			intent.putExtra("catId", view.albumItemList.loader
					.getExtras().get("catId").toString());
			intent.putExtra("content", view.albumItemList.loader
					.getExtras().get("title").toString());
			intent.putExtra("title", view.albumItemList.loader
					.getExtras().get("title").toString());
			((Activity) view.getContext()).startActivityForResult(intent,
					1);
			break;
		case 2:
			// to edit description
			Intent intent2 = new Intent(view.getContext(),
					EditAlbumActivity.class);
			// Mode 2 edits the description: desc goes in as content and the request code is 2.
			intent2.putExtra("mod", 2);
			intent2.putExtra("aid", view.albumId);
			intent2.putExtra("uid", view.uid);
			intent2.putExtra("catId", view.albumItemList.loader
					.getExtras().get("catId").toString());
			intent2.putExtra("content", view.albumItemList.loader
					.getExtras().get("desc").toString());
			intent2.putExtra("title", view.albumItemList.loader
					.getExtras().get("title").toString());
			((Activity) view.getContext()).startActivityForResult(intent2,
					2);
			break;
		}
	}

}
