/*
 * Shows the top-level item categories on a cyclic wheel, and the selected group's sub categories
 * as tappable tiles in two columns. onCreate builds the views and starts a ThreadPage worker that
 * runs run(), which stores the fetched groups in categories and posts message 1 to handler, or
 * message 0 when there is no network. handleMessage then fills the wheel, restores the index that
 * onPause saved in Prefs and draws the tiles. The scrolling flag and lastScrollIndex make the
 * tiles redraw once per finished scroll rather than at each step. A tile tap opens
 * ItemListActivity with that tile's tag id and name.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.shopstreet.adapter.ItemCategoryAdapter;
import com.taobao.shopstreet.connectorhelper.CategoryGroup;
import com.taobao.shopstreet.connectorhelper.CategoryRequest;
import com.taobao.shopstreet.connectorhelper.CategoryResult;
import com.taobao.shopstreet.connectorhelper.CategorySub;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.widget.OnWheelChangedListener;
import com.taobao.shopstreet.widget.OnWheelClickListener;
import com.taobao.shopstreet.widget.OnWheelScrollListener;
import com.taobao.shopstreet.widget.WheelView;
import com.taobao.statistic.CT;
import com.taobao.tao.imagepool.ImageGroupImp;

import java.util.ArrayList;

public class ItemCategoryActivity extends Activity implements Handler.Callback,
		View.OnClickListener, OnWheelChangedListener, OnWheelClickListener,OnWheelScrollListener, Runnable{

	private Handler handler;

	private Button backButton;
	private WheelView categoryWheel;
	private LinearLayout leftColumn;
	private LinearLayout rightColumn;
	
	/**
	 * List of CategoryGroup written on the worker thread; it stays null when the request returns
	 * null, which turns applyCategories and the save in onPause into no-ops.
	 */
	private ArrayList categories;
	private ProgressDialog progressDialog;
	
	/**
	 * True between onScrollingStarted and onScrollingFinished; lastScrollIndex holds the wheel
	 * index from the moment the scroll started.
	 */
	private boolean scrolling;
	private int lastScrollIndex;
	private ItemCategoryAdapter categoryAdapter;

	/**
	 * Shows at most 6 sub categories, alternating left and right so that even positions go to the
	 * left column. The row height splits the left column among the left rows; with 5 items,
	 * (5+1)/2 = 3 rows.
	 */
	private void showSubCategories(int index) {
		CategoryGroup group = (CategoryGroup) categories.get(index);
		// A null group or sub list leaves the previous tiles in place.
		if (group != null && group.subCats != null) {
			leftColumn.removeAllViews();
			rightColumn.removeAllViews();
			ArrayList subCategories = group.subCats;
			// views and icons are parallel lists, so icon i belongs to the image view at i when
			// both are handed to the image loader.
			ArrayList<ImageView> views = new ArrayList<ImageView>();
			ArrayList<String> icons = new ArrayList<String>();
			int length = subCategories.size();
			if (subCategories.size() > 6)
				length = 6;
			// sub categories are laid out in two columns
			int height = length == 0 ? 0 : leftColumn.getHeight()/((length+1)/2);
			for (int i=0;i<length;i++) {
				CategorySub categorySub = (CategorySub) subCategories.get(i);
				LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.icon_item_category, null);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));

				ImageView iconView = (ImageView)linearLayout.findViewById(R.id.icon_item_iv);
				TextView textView = (TextView)linearLayout.findViewById(R.id.icon_item_tv);
				views.add(iconView);
				icons.add(categorySub.icon);
				textView.setText(categorySub.name);

				// The tag id and name travel on the tile itself and are read back in onClick.
				linearLayout.setTag(R.id.tag_id_category, Long.toString(categorySub.tagId));
				linearLayout.setTag(R.id.tag_name_category, categorySub.name);
				linearLayout.setOnClickListener(this);
				if (i % 2 == 0) {
					leftColumn.addView(linearLayout);
				} else {
					rightColumn.addView(linearLayout);
				}
			}
			// The icon width is the left column width less 6 pixels, so it depends on the columns
			// having been laid out.
			int width = (int) ((leftColumn.getWidth() - 6) );
			new ImageGroupImp("item_category",icons,ShopStreetApp.instance,new ItemImageSizeListener(this, width, views),1,2).start();
		}
	}

	private void initViews() {
		setContentView(R.layout.item_category);
		backButton = (Button) findViewById(R.id.button_item_category_back);
		backButton.setOnClickListener(this);
		categoryWheel = (WheelView) findViewById(R.id.list_primary_category);
		// Being cyclic, the wheel can report indices outside 0..size-1, which onItemClicked wraps
		// back into range.
		categoryWheel.setCyclic(true);
		categoryWheel.setInterpolator(new AnticipateOvershootInterpolator());
		categoryWheel.addScrollingListener(this);
		categoryWheel.addChangingListener(this);
		categoryWheel.addClickingListener(this);
		leftColumn = (LinearLayout) findViewById(R.id.view_item_category_secondary_left);
		rightColumn = (LinearLayout) findViewById(R.id.view_item_category_secondary_right);
	}

	private void startLoading() {
		// The handler is created before the worker starts because run() posts its result through
		// it.
		handler = new Handler(this);
		categoryAdapter = new ItemCategoryAdapter(this);
		ThreadPage threadPage = new ThreadPage(1);
		threadPage.setAutoDestory(true);
		threadPage.execute(this, 1);
		showProgress();
	}

	/**
	 * Runs after message 1, so the progress dialog is already gone; a null list leaves the wheel
	 * empty.
	 */
	private void applyCategories() {
		if (categories != null) {
			categoryAdapter.setItems(categories);
			categoryAdapter.setItemWidth(categoryWheel.getHeight());
			categoryWheel.setViewAdapter(categoryAdapter);
			// Restores the index stored by onPause; a missing or empty value keeps the wheel's own
			// current item.
			String indexString = Prefs.getInstance().getString("current_tag_index");
			if(indexString!=null && indexString.length()>0){
				int prevIndex = Integer.parseInt(indexString);
				categoryWheel.setCurrentItem(prevIndex);
			}
			showSubCategories(categoryWheel.getCurrentItem());
		}
	}

	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	public int getCurrentIndex(){
		return categoryWheel.getCurrentItem();
	}

	/**
	 * Changes fired while scrolling are ignored; onScrollingFinished redraws once the wheel stops.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if(!scrolling)
			showSubCategories(categoryWheel.getCurrentItem());
	}

	public void onItemClicked(WheelView wheel, int itemIndex) {
		categoryWheel.scrollToItem(itemIndex, true);
		// the wheel is cyclic, so wrap the index into the list range
		for (; itemIndex < 0; itemIndex += categories.size()) {}
		for (; itemIndex >= categories.size(); itemIndex -= categories.size()) {}
		// With 4 groups, an index of -1 becomes 3 and an index of 5 becomes 1 before the lookup.
		String groupName = ((CategoryGroup) categories.get(itemIndex)).name;
		com.taobao.statistic.x.a(CT.SlideBar, "宝贝_一级类目_"+groupName);
	}

	public void onScrollingFinished(WheelView wheel) {
		scrolling = false;
		int newIndex = categoryWheel.getCurrentItem();
		// A scroll that ends where it began skips both the adapter refresh and the redraw.
		if(newIndex!=lastScrollIndex){
			categoryAdapter.refresh();
			showSubCategories(newIndex);
		}
	}

	public void onScrollingStarted(WheelView wheel) {
		scrolling = true;
		lastScrollIndex = categoryWheel.getCurrentItem();
	}

	/**
	 * Both codes dismiss the progress dialog; code 1 arrives even when the request returned null.
	 * Returns false in every case.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			hideProgress();
			Toaster.showToast(getString(R.string.networkerr));
			break;
		case 1:
			hideProgress();
			applyCategories();
			break;
		}
		return false;
	}

	public void onClick(View v) {
		if(R.id.button_item_category_back == v.getId()){
			finish();
		}else{
			// Besides the back button only the tiles use this listener, so both tags are set on
			// any view reaching here.
			String tagId = (String) v.getTag(R.id.tag_id_category);
			String tagName = (String) v.getTag(R.id.tag_name_category);
			Intent intent = new Intent(this, ItemListActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("tagId", tagId);
			intent.putExtra("tagName", tagName);
			com.taobao.statistic.x.a(CT.Button, "宝贝_二级类目_"+tagName);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.taobao.statistic.x.a(ItemCategoryActivity.class.getName(), "宝贝分类");
		initViews();
		startLoading();
	}

	@Override
	protected void onDestroy() {
		com.taobao.statistic.x.c(ItemCategoryActivity.class.getName());
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the wheel index and its group's tagId in one commit; applyCategories reads the
		// index back.
		if(categories!=null){
			int currentItem = categoryWheel.getCurrentItem();
			CategoryGroup group = (CategoryGroup) categories.get(currentItem);
			Prefs prefs = Prefs.getInstance();
			prefs.putStringNoCommit("current_tag_index", Integer.toString(currentItem));
			prefs.putStringNoCommit("current_tag_id", Long.toString(group.tagId));
			prefs.commit();
		}
		com.taobao.statistic.x.b(ItemCategoryActivity.class.getName());
	}

	@Override
	protected void onResume() {
		com.taobao.statistic.x.a(ItemCategoryActivity.class.getName());
		super.onResume();
	}

	/**
	 * Runs on the ThreadPage worker thread. Categories are assigned here and read on the main
	 * thread after message 1.
	 */
	public void run() {
		// Without network the worker posts 0 and makes no request; otherwise it always posts 1
		// after send returns.
		if(NetWork.isNetworkAvailable(ItemCategoryActivity.this)){
			CategoryRequest categoryRequest = new CategoryRequest();
			categoryRequest.setType("1");
			categoryRequest.setVersion("1.2");
			ApiClient requestSender = new ApiClient(ShopStreetApp.instance,
					null, categoryRequest);
			CategoryResult categoryResult = (CategoryResult) requestSender
					.send(null);
			categories = categoryResult == null ? null : categoryResult.groups;
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
