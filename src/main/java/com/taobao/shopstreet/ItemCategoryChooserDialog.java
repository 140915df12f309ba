/*
 * Shows a category list dialog for the item list screen, passes row clicks to the activity, and
 * resets the activity title's background when the dialog leaves the window.
 */
package com.taobao.shopstreet;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.taobao.shopstreet.adapter.CategoryChooserAdapter;

public class ItemCategoryChooserDialog extends AlertDialog
{
	final ItemListActivity activity;
	private CategoryChooserAdapter adapter;
	private ListView listView;

	protected ItemCategoryChooserDialog(ItemListActivity activity,
			Context context, int theme) {
		super(context, theme);
		this.activity = activity;
	}

	/**
	 * Call this before the dialog is first shown, because onCreate binds the adapter to the list
	 * only once.
	 */
	public void setAdapter(CategoryChooserAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_cat_chooser);
		listView = (ListView)findViewById(R.id.item_cat_chooser_listview);
		listView.setAdapter(adapter);
		// The activity itself is the row click listener.
		listView.setOnItemClickListener(activity);
	}

	@Override
	public void onDetachedFromWindow() {
		activity.titleView.setBackgroundResource(R.drawable.xiala);
		super.onDetachedFromWindow();
	}
}
