/*
 * Reuses ItemList's loading and rows and changes only what a tap does. The intent carries the
 * list's cache key (its hash code), the page and index tags of the row, and the tag id set by
 * setCurrentTagId.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.shopstreet.ItemDetailActivityFor1212;
import com.taobao.shopstreet.R;

/**
 * 12.12 item list of one tag: a tap opens the swipeable 12.12 item detail at the tapped item.
 */
public class DoubleTwelveItemList extends ItemList {
	private String currentTagId;

	public DoubleTwelveItemList(Context context) {
		super(context);
	}

	public DoubleTwelveItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentTagId(String tagId) {
		currentTagId = tagId;
	}

	/**
	 * 加载标签下的1212宝贝
	 */
	public void loadTag(String tagId) {
		// The tag id is used as the query; currentTagId is not set here, so setCurrentTagId must
		// be called for the intent to carry the tag.
		loadByQuery(tagId);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ItemDetailActivityFor1212.class);
		intent.putExtra("loader", Integer.toString(hashCode()));
		intent.putExtra("page", ((Integer) v.getTag(R.id.tag_page)).intValue());
		intent.putExtra("index", ((Integer) v.getTag(R.id.tag_page_index)).intValue());
		intent.putExtra("tagId", currentTagId);
		context.startActivity(intent);
	}
}
