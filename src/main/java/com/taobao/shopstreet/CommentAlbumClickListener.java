/*
 * Turns a choice in a two-entry dialog about an album comment into navigation. Choice 0 opens
 * AlbumDetailActivity with the owner's album and user ids as "aid" and "uid". Choice 1 opens
 * UserPersonalActivity for that user.
 */
package com.taobao.shopstreet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.shopstreet.connectorhelper.ItemHolder;

class CommentAlbumClickListener implements android.content.DialogInterface.OnClickListener{
	final MyCommentsActivity activity;
	final ItemHolder item;
	final Context context;
	CommentAlbumClickListener(MyCommentsActivity activity, Context context, ItemHolder item)
	{
		this.activity = activity;
		this.context =context;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A which value other than 0 or 1 starts nothing; each intent is built against context but
		// started through activity.
		switch(which){
		case 0:
			Intent i1 = new Intent();
    		i1.setClass(context, AlbumDetailActivity.class);
    		i1.putExtra("aid", item.owner.albumId);
    		i1.putExtra("uid", item.owner.userId);    		
    		activity.startActivity(i1);
		    break;
		case 1:
			Intent i2 = new Intent();
    		i2.setClass(context, UserPersonalActivity.class);
    		i2.putExtra("userId", item.owner.userId);
    		activity.startActivity(i2);
			break;
		}
	}

}
