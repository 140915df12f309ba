/*
 * Handles a tap on a category row by starting the album list activity, passing the category's
 * group id under "id" and its group name under "name", through the owning adapter's context.
 */
package com.taobao.shopstreet.adapter;

import android.content.Intent;
import android.view.View;

import com.taobao.shopstreet.AlbumListActivity;
import com.taobao.shopstreet.connectorhelper.AlbumInfo3;

class AlbumCategoryClickListener implements View.OnClickListener {
	final AlbumCategoryAdapter owner;
	final AlbumInfo3 category;
	
	AlbumCategoryClickListener(AlbumCategoryAdapter owner, AlbumInfo3 category) {
		this.owner = owner;
		this.category = category;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.context, AlbumListActivity.class);
		intent.putExtra("id", category.groupId);
		intent.putExtra("name", category.groupName);
		owner.context.startActivity(intent);
	}
}
