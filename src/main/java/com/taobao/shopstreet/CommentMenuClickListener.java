/*
 * Turns a choice in a comment's menu into a screen launch, with the chosen index picking the
 * reply, album or author screen. The held comment supplies the extras, and each intent is built
 * against the given context but started through the activity.
 */
package com.taobao.shopstreet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.shopstreet.connectorhelper.ItemHolder;

class CommentMenuClickListener implements DialogInterface.OnClickListener
{
	final CommentsOnMeActivity activity;
	final Context context;
	final ItemHolder comment;
	
	CommentMenuClickListener(CommentsOnMeActivity activity, Context context, ItemHolder comment) {
		this.activity = activity;
		this.context = context;
		this.comment = comment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which)
		{
		// Indices follow the dialog's item order, so any index other than 0, 1 or 2 launches
		// nothing.
		case 0:// reply
			Intent commentIntent = new Intent(context, CommentReplyActivity.class);
			commentIntent.putExtra("aid", comment.owner.albumId);
			commentIntent.putExtra("uid", comment.owner.userId);
			// The comment's title is sent as the reply's parentId, and below it is sent as the
			// author screen's userId.
			commentIntent.putExtra("parentId", comment.title);
			activity.startActivity(commentIntent);
			break;
		case 1:// show album
			Intent albumIntent = new Intent();
			albumIntent.setClass(context, AlbumDetailActivity.class);
			albumIntent.putExtra("aid", comment.owner.albumId);
			albumIntent.putExtra("uid", comment.owner.userId);
			activity.startActivity(albumIntent);
			break;
		case 2:// show author
			Intent userIntent = new Intent();
			userIntent.setClass(context, UserPersonalActivity.class);
			userIntent.putExtra("userId", comment.title);
			activity.startActivity(userIntent);
			break;
		}
	}
}
