/*
 * Lists items in one of three modes picked by the intent's "type" extra: 1 loads a category group
 * for a tabId in the background and lets the user pick a subcategory from a dropdown dialog, 2 and
 * 4 search by a passed tagId, and 3 searches by a keyword. run() posts 1, 2 or 0 to handler, and
 * handleMessage builds the dropdown or shows a hint or error on the main thread. The same handler
 * is also given to ItemList. The hottest and newest buttons and the dropdown each start a new
 * ItemList.loadSearch with the current tagId and sort code.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.shopstreet.adapter.CategoryChooserAdapter;
import com.taobao.shopstreet.connectorhelper.CategoryGroup;
import com.taobao.shopstreet.connectorhelper.CategoryRequest;
import com.taobao.shopstreet.connectorhelper.CategoryResult;
import com.taobao.shopstreet.connectorhelper.CategorySub;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.widget.ItemList;
import com.taobao.statistic.x;

import java.util.ArrayList;

public class ItemListActivity extends Activity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, Runnable{
	
	private Button backButton;
	private ItemList itemList;
	private Button hottestButton;
	private Button newestButton;
	
	TextView titleView;
	
	private ItemCategoryChooserDialog dropdownDialog;
	private CategoryChooserAdapter categoryAdapter;
	
	private Handler handler;
	private CategoryGroup categoryHeader;
	private ProgressDialog progressDialog;
	
	private String keyword;
	
	private String tabId;
	private String tagId;
	
	private View buttonLayout;
	private TextView hintText;
	
	/**
	 * Sort code passed to loadSearch: 4 for the hottest button, the default, and 6 for the newest
	 * button.
	 */
	private int selectedPositionSort = 4;
	/**
	 * Dropdown row selected last; row 0 is the "all" entry that handleMessage inserts.
	 */
	private int selectedPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.a(ItemListActivity.class.getName(), "宝贝list");
		setContentView(R.layout.item_cat_activity);
		
		backButton					= (Button)	findViewById(R.id.button_back_item_cat);
		titleView			= (TextView)findViewById(R.id.title_item_cat);
		itemList						= (ItemList)findViewById(R.id.itemlist_item_cat);
		hottestButton			= (Button)	findViewById(R.id.zuire_item_cat);
		newestButton		= (Button)	findViewById(R.id.zuixin_item_cat);
		buttonLayout		= findViewById(R.id.buttonlayout_item_cat);
		hintText = (TextView) findViewById(R.id.hinttext_item_cat);
		
		
		handler = new Handler(this);
		itemList.setCallbackHandler(handler);
		
		backButton.setOnClickListener(								this);
		hottestButton.setOnClickListener(							this);
		newestButton.setOnClickListener(							this);
		
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
		
		switch(type) {
		// Only this mode makes the title open the dropdown and starts the category request; its
		// search starts later, from handleMessage case 1.
		case 1:
			tabId = intent.getStringExtra("tabId");
			
			titleView.setBackgroundResource(R.drawable.xiala);
			titleView.setOnClickListener(this);
			buttonLayout.setVisibility(View.VISIBLE);
			hottestButton.setSelected(true);
			newestButton.setSelected(false);
			showLoading();
			ThreadPage threadPage = new ThreadPage(1);
			threadPage.setAutoDestory(true);
			threadPage.execute(this, 1);
			break;
		case 2:
		case 4:
			tagId = intent.getStringExtra("tagId");
			String itemCate = intent.getStringExtra("tagName");
			titleView.setTextColor(Color.WHITE);
			titleView.setText(itemCate);
			break;
		case 3:
			keyword = intent.getStringExtra("keyword");
			titleView.setTextColor(Color.WHITE);
			titleView.setText(keyword);
			break;
		}
		
		// Types 2, 3 and 4 search at once; type 1 leaves both null here, so it does not.
		if (tagId != null || keyword != null) {
			itemList.loadSearch(tagId, null, keyword, selectedPositionSort);
		}
	}
	
	/**
	 * Places the dropdown at the top of the window, pushed down to the bottom of the title bar
	 * (the back button's parent) less 5 pixels, so with a 50-pixel bar it sits at y 45 and
	 * overlaps it slightly. Only handleMessage case 1 calls this, so other modes have no dropdown.
	 */
	private void setupDropdown() {
		dropdownDialog = new ItemCategoryChooserDialog(this, this, R.style.dialog);
		final int top = ((View) backButton.getParent()).getHeight();
		Window dialogWindow = dropdownDialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.TOP;
        lp.x = 0; // 新位置X坐标   
        lp.y = top - 5; // 新位置Y坐标   

        dialogWindow.setAttributes(lp);
		dropdownDialog.setCanceledOnTouchOutside(true);
	}
	
	private void showLoading() {
		progressDialog = new ProgressDialog(ItemListActivity.this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}
	
	private void dismissLoading() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		x.b(ItemListActivity.class.getName());
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ItemList opens the detail with 124; an item deleted there leaves this list
		if (requestCode == 124 && resultCode == RESULT_OK && data.getBooleanExtra("delete", false)) {
			itemList.reloadCurrentPage();
		}
	}

	@Override
	protected void onDestroy() {
		itemList.clearAll();
		x.c(ItemListActivity.class.getName());
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		x.a(ItemListActivity.class.getName());
		super.onResume();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message dismisses the loading dialog, whatever its code.
		dismissLoading();
		switch(msg.what) {
		case 1:
			if(categoryHeader != null) {
				titleView.setText(categoryHeader.name);
				// Adds an "all" row at position 0 carrying the group's own tabId and tagId, so
				// picking it searches the whole group and the first search uses the group's tagId.
				ArrayList<CategorySub> children = categoryHeader.subCats;
				CategorySub all = new CategorySub();
				all.name = "全部";
				all.tabId = categoryHeader.tabId;
				all.tagId = (categoryHeader.tagId);
				children.add(0, all);
				categoryAdapter = new CategoryChooserAdapter(this, children);
				categoryAdapter.setSelectedPosition(0);
				setupDropdown();
				dropdownDialog.setAdapter(categoryAdapter);
				tagId = Long.toString(all.tagId);
				itemList.loadSearch(tagId, null, null, selectedPositionSort);
			}
			break;
		case 0://network error
			Toaster.showToast(R.string.networkerr);
			break;
		case 2:
			// No category group came back: the list is hidden and the hint text shown instead.
			itemList.setVisibility(View.GONE);
			hintText.setVisibility(View.VISIBLE);
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_back_item_cat:
			finish();
			break;
		case R.id.title_item_cat:
			// Null outside mode 1 or before the categories arrive, so a tap on the title then does
			// nothing.
			if(dropdownDialog != null) {
				titleView.setBackgroundResource(R.drawable.xiala_up);
				dropdownDialog.show();
			}
			break;
		case R.id.zuire_item_cat:
			// A tap on the button that is already selected does nothing, so the same sort is not
			// reloaded.
			if(!hottestButton.isSelected()) {
				hottestButton.setBackgroundResource(R.drawable.zuire_h);
				newestButton.setBackgroundResource(R.drawable.zuixin_button_bg);
				selectedPositionSort = 4;
				// The keyword is not passed, so changing the sort searches by tagId only.
				itemList.loadSearch(tagId, null, null, selectedPositionSort);
				hottestButton.setSelected(true);
				newestButton.setSelected(false);
			}
			break;
		case R.id.zuixin_item_cat:
			if(!newestButton.isSelected()) {
				newestButton.setBackgroundResource(R.drawable.zuixin_h);
				hottestButton.setBackgroundResource(R.drawable.zuire_button_bg);
				selectedPositionSort = 6;
				itemList.loadSearch(tagId, null, null, selectedPositionSort);
				newestButton.setSelected(true);
				hottestButton.setSelected(false);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Choosing the row that is already selected only closes the dialog.
		if(position != selectedPosition) {
			CategorySub itemCategory = (CategorySub) categoryAdapter.getItem(position);
			tagId = Long.toString(itemCategory.tagId);
			itemList.loadSearch(tagId, null, null, selectedPositionSort);
			
			selectedPosition = position;
			categoryAdapter.setSelectedPosition(selectedPosition);
			categoryAdapter.notifyDataSetChanged();
			// Row 0 is the inserted "all" entry, so the title shows the group name instead of its
			// "全部" label.
			if(position == 0) {
				titleView.setText(categoryHeader.name);
			} else {
				titleView.setText(itemCategory.name);
			}
		}
		dropdownDialog.dismiss();
	}

	@Override
	public void run() {
		if(NetWork.isNetworkAvailable(this)) {
			CategoryRequest request = new CategoryRequest();
			// Asks for category type "3" under this screen's tabId; only the first group of the
			// result is used.
			request.setType("3");
			request.setTabId(tabId);
			ApiClient client = new ApiClient(ShopStreetApp.instance, null, request);
			CategoryResult result = (CategoryResult) client.send(null);
			if(result != null && result.groups != null && result.groups.size() > 0) {
				categoryHeader = (CategoryGroup) result.groups.get(0);
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
		
	}
	
}
