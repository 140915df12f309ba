/*
 * Binds a list of album categories to rows that each show a group name and one group image, and
 * opens that category's album list when a row is tapped. getView reuses a row's holder when it can
 * and starts a new image group for the category's single image URL. The group is given a listener
 * that puts the loaded drawable into the row's image view. A new click listener carrying the bound
 * category is attached on every bind, so a recycled row opens the category it now shows.
 */
package com.taobao.shopstreet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.AlbumInfo3;
import com.taobao.tao.imagepool.ImageGroupImp;

import java.util.ArrayList;

public class AlbumCategoryAdapter extends BaseAdapter {
	/**
	 * Package-visible so the click listener can start activities through owner.context.
	 */
	Context context;
	
	private ArrayList categories;
	
	public AlbumCategoryAdapter(Context context) {
		this.context = context;
	}
	
	public void setCategories(ArrayList categories) {
		// Keeps the caller's list by reference.
		this.categories = categories;
	}
	
	@Override
	public int getCount() {
		// An unset list counts as empty, so no rows appear before setCategories is called.
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return categories != null ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumCategoryHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album_category, null);

			holder = new AlbumCategoryHolder(this);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_album_category);
			holder.nameView = (TextView) convertView.findViewById(R.id.text_album_category);

			convertView.setTag(holder);
		} else {
			holder = (AlbumCategoryHolder) convertView.getTag();
		}

		AlbumInfo3 info = (AlbumInfo3) categories.get(position);

		ArrayList uris = new ArrayList();
		uris.add(info.groupUrl);

		ArrayList imageViews = new ArrayList();
		imageViews.add(holder.imageView);
		ImageGroupImp ig = new ImageGroupImp("album_category", 
											 ShopStreetApp.instance, 
											 1, 
											 2);
		ig.setURIList(uris);
        ig.setImageListener(new AlbumCategoryImageListener(this, imageViews));
        ig.start();

		holder.nameView.setText(info.groupName);
		convertView.setOnClickListener(new AlbumCategoryClickListener(this, info));

		return convertView;
	}
}
