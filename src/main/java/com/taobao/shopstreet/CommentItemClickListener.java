/*
 * Turns a choice in a two-entry dialog about an item comment into navigation. Choice 0 opens
 * FrontItemDetailActivity with item.stats.infoId as "iid" and its user as "uid". Choice 1 opens
 * UserPersonalActivity for that user.
 */
package com.taobao.shopstreet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.shopstreet.connectorhelper.ItemHolder;

class CommentItemClickListener implements android.content.DialogInterface.OnClickListener{
	final MyCommentsActivity activity;
	final ItemHolder item;
	final Context context;
	CommentItemClickListener(MyCommentsActivity activity, Context context, ItemHolder item)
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
    		i1.setClass(context, FrontItemDetailActivity.class);
    		i1.putExtra("iid", item.stats.infoId);
    		i1.putExtra("uid", item.stats.userId);    		
    		activity.startActivity(i1);
		    break;
		case 1:
			Intent i2 = new Intent();
    		i2.setClass(context, UserPersonalActivity.class);
    		i2.putExtra("userId", item.stats.userId);
    		activity.startActivity(i2);
			break;
		}
	}

}
