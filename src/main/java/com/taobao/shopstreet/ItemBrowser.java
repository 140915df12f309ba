/*
 * Shows a horizontal bar of tags above an item list, and keeps one tag highlighted and loaded.
 * fetchData takes the tag list from the "catUrl" request when that extra is present, and otherwise
 * from the sibling tags of the "tagId" extra. onDataReady turns each AlbumInfo into a TextView
 * stored in tagViewMap under its id string. currentTagId is the shared selection: the intent may
 * preset it, onDataReady falls back to the first tag, and selectTag moves the highlight and
 * reloads itemList when it changes.
 */
package com.taobao.shopstreet;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.shopstreet.connectorhelper.AlbumInfo;
import com.taobao.shopstreet.connectorhelper.SiblingTagsRequest;
import com.taobao.shopstreet.connectorhelper.SiblingTagsResult;
import com.taobao.shopstreet.connectorhelper.TagListRequest;
import com.taobao.shopstreet.connectorhelper.TagListResult;
import com.taobao.shopstreet.widget.DoubleTwelveItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ItemBrowser extends AsyncLoadActivity implements
		View.OnClickListener {
	private TextView titleView;
	private DoubleTwelveItemList itemList;
	private HorizontalScrollView tagScroller;
	private LinearLayout tagContainer;

	private ArrayList items;
	private String categoryName;
	/**
	 * Keys are Long.toString(albumInfo.id), the same form currentTagId uses; the map stays null
	 * until onDataReady finds a non-empty list.
	 */
	private HashMap tagViewMap;
	private String currentTagId;
	

	private TextView createTagView(AlbumInfo albumInfo) {
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.item_tag_list_item_browser, null);
		TextView nameText = (TextView)layout.findViewById(R.id.name_tag);
		// Removing the TextView from its inflated parent lets tagContainer adopt it, because a
		// view can only have one parent.
		layout.removeView(nameText);
		nameText.setText(albumInfo.name);
		String id = Long.toString(albumInfo.id);
		nameText.setOnClickListener(new ItemBrowserClickListener(this,id));
		return nameText;
	}

	/**
	 * Each request builds its own ApiClient and casts whatever send returns, so fetchData has to
	 * handle both a null and an unsuccessful result.
	 */
	private TagListResult requestTagList(String url) {
		ApiClient requestSender = new ApiClient(ShopStreetApp.instance, null,
				null);
		TagListRequest request = new TagListRequest();
		request.setUrl(url);
		request.setArrayResponse(true);
		requestSender.setHelper(request);
		return (TagListResult) requestSender.send(null);
	}

	private SiblingTagsResult requestTagItems(String tagId) {
		ApiClient requestSender = new ApiClient(ShopStreetApp.instance, null,
				null);
		SiblingTagsRequest request = new SiblingTagsRequest();
		request.setTagId(tagId);
		requestSender.setHelper(request);
		return (SiblingTagsResult) requestSender.send(null);
	}

	/**
	 * Returns early for null or the already selected id, so tapping the highlighted tag does not
	 * reload the list; otherwise it greys the old tag, whitens the new one and scrolls it to the
	 * start of the bar.
	 */
	final void selectTag(String tagId) {
		if (tagId == null || tagId.equals(currentTagId)) {
			return;
		}
		TextView currentTagView = (TextView) tagViewMap.get(currentTagId);
		// The old id may be null or missing from the map, so both lookups are null-checked.
		if (currentTagView != null) {
			currentTagView.setTextColor(Color.parseColor("#999999"));
		}
		TextView selectedView = (TextView) tagViewMap.get(tagId);
		if (selectedView != null) {
			selectedView.setTextColor(Color.WHITE);
			tagScroller.smoothScrollTo(selectedView.getLeft(), 0);
		}
		currentTagId = tagId;
		itemList.setCurrentTagId(currentTagId);
		itemList.loadTag(currentTagId);
	}

	private void initViews() {
		setContentView(R.layout.item_browser);
		itemList = (DoubleTwelveItemList) findViewById(R.id.pull_to_refresh_item_list);
		Button returnButton = (Button) findViewById(R.id.button_back_item_browser);
		titleView = (TextView) findViewById(R.id.text_title_item_browser);
		tagScroller = (HorizontalScrollView) findViewById(R.id.view_tag_list);
		tagContainer = (LinearLayout) findViewById(R.id.view_content_tag_list);
		returnButton.setOnClickListener(this);
	}

	@Override
	protected boolean fetchData() {
		String url = this.getIntent().getStringExtra("catUrl");
		// Long.MIN_VALUE marks a missing "tagId" extra, which leaves currentTagId null.
		long tagId = this.getIntent().getLongExtra("tagId", Long.MIN_VALUE);
		if (tagId != Long.MIN_VALUE) {
			currentTagId = Long.toString(tagId);
		}
		categoryName = this.getIntent().getStringExtra("catName");
		// A URL wins; the sibling-tags path runs only without one, and it also supplies the title
		// from the result. Returns false when neither source exists or the request fails.
		if (url != null) {
			TagListResult result = requestTagList(url);
			if (result != null && result.isSuccess()) {
				items = result.tags;
				return true;
			}
		} else if (currentTagId != null) {
			SiblingTagsResult result = requestTagItems(currentTagId);
			if (result != null && result.isSuccess()) {
				items = result.tags;
				categoryName = result.catName;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDataReady() {
		if (categoryName != null) {
			titleView.setText(categoryName);
		}
		if (items != null && items.size() > 0) {
			tagViewMap = new HashMap();
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				AlbumInfo albumInfo = (AlbumInfo) iter.next();
				if (albumInfo != null) {
					TextView tagView = createTagView(albumInfo);
					tagContainer.addView(tagView);
					tagViewMap.put(Long.toString(albumInfo.id), tagView);
				}
			}
			// With no preset id the first list entry is chosen, so tags with ids 5 and 9 select
			// "5".
			if (currentTagId == null) {
				currentTagId = Long
						.toString(((AlbumInfo) items.get(0)).id);
			}
			itemList.setCurrentTagId(currentTagId);
			itemList.loadTag(currentTagId);
			// highlight the selected tag once the tag bar has been laid out
			Message msg  = new Message();
			// Message 3 is consumed in handleMessage after 800 ms; every other code goes to the
			// superclass there.
			msg.what = 3;
			handler.sendMessageDelayed(msg, 800);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled ;
		if(msg.what == 3){
			// Repeats the highlight part of selectTag without reloading, since onDataReady has
			// already loaded this tag.
			TextView selectedView = (TextView) tagViewMap.get(currentTagId);
			if (selectedView != null) {
				selectedView.setTextColor(Color.WHITE);
				tagScroller.smoothScrollTo(selectedView.getLeft(), 0);
			}
			handled = true;
		}else{
			handled = super.handleMessage(msg);
		}
		return handled;
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back_item_browser:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.taobao.statistic.x.a(ItemBrowser.class.getName(), "1212宝贝列表");
		initViews();
		// initViews must run first because onDataReady writes into titleView, tagContainer and
		// itemList.
		startLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.taobao.statistic.x.c(ItemBrowser.class.getName());
		itemList.clearAll();
	}

	@Override
	protected void onPause() {
		com.taobao.statistic.x.b(ItemBrowser.class.getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		com.taobao.statistic.x.a(ItemBrowser.class.getName());
		super.onResume();
	}
}
