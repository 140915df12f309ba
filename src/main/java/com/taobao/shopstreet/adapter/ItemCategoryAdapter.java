/*
 * Shows primary categories as rows with a name and an icon, coloring the row at the activity's
 * current index as highlighted. Icons come from ImagePool's cache when present; otherwise an image
 * group is started for that one url, and CategoryImageListener sets the drawable and notifies
 * observers once it arrives. setItems and setItemWidth must be called before the list is drawn,
 * since getCount and the row height read them.
 */
package com.taobao.shopstreet.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.shopstreet.ItemCategoryActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.CategoryGroup;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;

public class ItemCategoryAdapter extends BaseObservableAdapter {
	
	private ArrayList items;
	private ItemCategoryActivity activity;
	/**
	 * Set through setItemWidth; each row's height is a quarter of it, e.g. 480 gives 120 pixels,
	 * and the default 0 gives rows of zero height.
	 */
	private int itemWidth;
	
	public ItemCategoryAdapter(ItemCategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CategoryViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_primary_item_category, null);
			viewHolder = new CategoryViewHolder(this);
			viewHolder.name = (TextView)view.findViewById(R.id.name_item_primary_item_category);
			viewHolder.image = (ImageView)view.findViewById(R.id.image_item_primary_item_category);
			view.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder)view.getTag();
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemWidth / 4);
		view.setLayoutParams(params);
		CategoryGroup item = (CategoryGroup)items.get(position);
		viewHolder.name.setText(item.name);
		// The highlight is read from the activity on every bind, not stored here.
		if (position == activity.getCurrentIndex())
			viewHolder.name.setTextColor(Color.rgb(240, 65, 133));
		else
			viewHolder.name.setTextColor(Color.rgb(51, 51, 51));
		// Looks in the cache first; a missing handler and a handler without a drawable both lead
		// to a fresh load.
		ImageHandler iHandler = ImagePool.instance().getImageHandler(item.icon, 2);
		if (iHandler == null || iHandler.getDrawable() == null) {
			// not cached yet: load it and refresh when it arrives
			ArrayList imageUrls = new ArrayList();
			ArrayList imageViews = new ArrayList();
			imageUrls.add(item.icon);
			imageViews.add(viewHolder.image);
			new ImageGroupImp("primary_category", imageUrls, ShopStreetApp.instance,
								new CategoryImageListener(this, imageViews), 1, 2).start();
		} else {
			viewHolder.image.setImageDrawable(iHandler.getDrawable());
		}
		return view;
	}
	
	public void setItemWidth(int width) {
		itemWidth = width;
	}
	
	public void setItems(ArrayList items) {
		this.items = items;
	}

	public void refresh() {
		notifyObservers();
	}

}
