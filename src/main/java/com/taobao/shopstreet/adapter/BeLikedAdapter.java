/*
 * Renders ItemHolder entries into rows that show a name, a fan count, time text, an image, a mark
 * and a description that differs for item and album entries. addItems appends entries, so existing
 * positions keep their indexes. Each position owns one image loader kept in imageLoaders. getView
 * cancels the loader of the position a recycled row last showed, then resumes or creates the
 * loader for the new position. recycleImageLoaders clears and drops every loader.
 */
package com.taobao.shopstreet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.BeLikedActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.connectorhelper.ItemHolder;
import com.taobao.shopstreet.widget.AlbumImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BeLikedAdapter extends BaseAdapter {
	private BeLikedActivity activity;
	
	private ArrayList items;
	
	/**
	 * Keyed by list position (autoboxed Integer). A position keeps its loader across rebinds until
	 * recycleImageLoaders runs.
	 */
	private HashMap imageLoaders;
	
	public BeLikedAdapter(BeLikedActivity activity) {
		this.imageLoaders = new HashMap();
		
		this.activity = activity;
		items = new ArrayList();
	}
	
	/**
	 * Appends the image_suffix_210 string resource to a raw image URL before it is queued for
	 * loading.
	 */
	private String buildImageUrl(String url) {
		return url + activity.getString(R.string.image_suffix_210);
	}
	
	/**
	 * Each loader is cleared, then its entry is removed through the iterator, so the map ends
	 * empty and later binds create new loaders.
	 */
	public void recycleImageLoaders() {
		if (imageLoaders != null) {
			Iterator iter = imageLoaders.entrySet().iterator();
			while (iter.hasNext()) {
				AlbumImageLoader il = (AlbumImageLoader) ((Map.Entry) iter.next()).getValue();
				il.clear();
				
				iter.remove();
			}
		}
	}


	/**
	 * Appends rather than replaces, so positions already keyed in imageLoaders still refer to the
	 * same entries.
	 */
	public void addItems(ArrayList items) {
		this.items.addAll(items);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BeLikedHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_be_liked, null);

			holder = new BeLikedHolder(this);
			holder.avatarView = (ImageView) 
				view.findViewById(R.id.image_item_be_liked);
			holder.markView = (ImageView)
				view.findViewById(R.id.mark_item_be_liked);
			holder.nameView = (TextView) 
				view.findViewById(R.id.name_item_be_liked);
			holder.fansCountView = (TextView) 
				view.findViewById(R.id.fans_count_item_be_liked);
			holder.descView = (TextView) 
				view.findViewById(R.id.desc_item_be_liked);
			holder.timeView = (TextView)
				view.findViewById(R.id.time_item_be_liked);

			// initialize the holer's position field.
			holder.position = position;

			view.setTag(holder);
		} else {
			holder = (BeLikedHolder) view.getTag();
			// holder.position still names the row's previous position here, so this cancels the
			// loader that was given these views before they are rebound.
			if (imageLoaders.containsKey(holder.position)) {
				AlbumImageLoader il = (AlbumImageLoader) imageLoaders.get(holder.position);
				il.cancelRequests();
			}

			// update the holder's position field.
			holder.position = position;
		}
		
		ItemHolder ih = (ItemHolder) items.get(position);
		holder.nameView.setText(ih.picUrl);
		holder.fansCountView.setText("粉丝" + ih.detail.fans + "人");
		holder.timeView.setText(ih.summary);

		holder.nameView.setOnClickListener(activity);
		// Both views share the activity as click listener, and the Integer tag tells it which
		// position was tapped.
		holder.nameView.setTag(Integer.valueOf(position));
		holder.avatarView.setOnClickListener(activity);
		holder.avatarView.setTag(Integer.valueOf(position));

		ArrayList imageUrls = new ArrayList();
		ArrayList imageViews = new ArrayList();
		// An item entry (stats) takes precedence over an album entry (owner). Each branch queues
		// at most one URL but always the avatar view, and the background, mark and description
		// differ by kind. With neither set, both lists stay empty.
		if (ih.stats != null) {
			if (ih.stats.img != null && ih.stats.img.length() > 0) {
				imageUrls.add(buildImageUrl(ih.stats.img));
			} else {
				holder.avatarView.setImageBitmap(null);
			}
			imageViews.add(holder.avatarView);
			holder.avatarView.setBackgroundResource(R.drawable.item_bg);
			holder.markView.setImageDrawable(null);
			holder.descView.setText("很喜欢你发表的宝贝哦");
		} else if (ih.owner != null) {
			if (ih.owner.img != null && ih.owner.img.length() > 0) {
				imageUrls.add(buildImageUrl(ih.owner.img));
			} else {
				holder.avatarView.setImageBitmap(null);
			}
			imageViews.add(holder.avatarView);
			holder.avatarView.setBackgroundResource(R.drawable.album_bg);
			holder.markView.setImageResource(R.drawable.album_mark);
			holder.descView.setText("很喜欢你发表的专辑哦");
		}

		// A loader already kept for this position is given the current lists and resumed.
		// Otherwise a new one is started and stored under the position.
		AlbumImageLoader il = (AlbumImageLoader) imageLoaders.get(position);
		if (il != null) {
			il.setImageViews(imageViews);
			il.setImageUrls(imageUrls);
			il.resume(false);
		} else {
			il = new AlbumImageLoader(activity);
			il.setImageViews(imageViews);
			il.setImageUrls(imageUrls);
			il.execute(false);
			imageLoaders.put(position, il);
		}

		return view;
	}
}
