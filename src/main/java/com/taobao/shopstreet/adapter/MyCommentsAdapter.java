/*
 * Lists comment entries, each showing an avatar from coverUrl, a nickname, text and time, plus a
 * preview of the commented target: either an item (stats) or an album (owner), each with its own
 * thumbnail, background, mark and title. Taps on the nickname or avatar go to the activity, which
 * gets the row position from the view tag. Avatar and thumbnail urls load together through one
 * AlbumImageLoader per position, which is reused on rebind, cancelled on recycle and cleared by
 * clearLoaders.
 */
package com.taobao.shopstreet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.MyCommentsActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.connectorhelper.ItemHolder;
import com.taobao.shopstreet.widget.AlbumImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyCommentsAdapter extends BaseAdapter {

	private ArrayList items;
	private MyCommentsActivity activity;

	private HashMap loaders;
	
	public MyCommentsAdapter(MyCommentsActivity activity) {
		loaders = new HashMap();
		this.activity = activity;
		items = new ArrayList();
	}

	/**
	 * Builds the thumbnail url by appending the image_suffix_210 string resource to the original
	 * url.
	 */
	private String toThumbnailUrl(String url) {
		return url + activity.getString(R.string.image_suffix_210);
	}

	public void clearLoaders() {
		if (loaders != null) {
			Iterator it = loaders.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				AlbumImageLoader loader = (AlbumImageLoader) entry.getValue();
				loader.clear();
				it.remove();
			}
		}
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MyCommentViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_my_comments, null);
			viewHolder = new MyCommentViewHolder(this);
			viewHolder.avatar = (ImageView) view
					.findViewById(R.id.avatar_item_my_comments);
			viewHolder.nick = (TextView) view
					.findViewById(R.id.name_item_my_comments);
			viewHolder.type = (TextView) view
					.findViewById(R.id.type_item_my_comments);
			viewHolder.content = (TextView) view
					.findViewById(R.id.content_item_my_comments);
			viewHolder.image = (ImageView) view
					.findViewById(R.id.image_item_my_comments);
			viewHolder.mark = (ImageView) view
					.findViewById(R.id.mark_item_my_comments);
			viewHolder.title = (TextView) view
					.findViewById(R.id.title_item_my_comments);
			viewHolder.time = (TextView) view
					.findViewById(R.id.time_item_my_comments);
			viewHolder.position = position;
			view.setTag(viewHolder);
		} else {
			viewHolder = (MyCommentViewHolder) view.getTag();
			// stop loading images for the row this view showed before
			if (loaders.containsKey(viewHolder.position))
				((AlbumImageLoader) loaders.get(viewHolder.position))
						.cancelRequests();
			viewHolder.position = position;
		}
		ItemHolder item = (ItemHolder) items.get(position);
		viewHolder.content.setText(item.extra);
		viewHolder.time.setText(item.summary);
		viewHolder.nick.setOnClickListener(activity);
		// Position tags let the activity's click handler find the row's item; both views share one
		// listener.
		viewHolder.nick.setTag(Integer.valueOf(position));
		viewHolder.avatar.setOnClickListener(activity);
		viewHolder.avatar.setTag(Integer.valueOf(position));
		ArrayList urls = new ArrayList();
		ArrayList images = new ArrayList();
		// The urls and images lists are built in step, so index i of each names the same image;
		// the avatar, if present, comes first.
		if (item.coverUrl != null && item.coverUrl.length() > 0) {
			urls.add(item.coverUrl);
			images.add(viewHolder.avatar);
		} else {
			// With no avatar url the default drawable is set, so a recycled row does not keep
			// another row's picture.
			viewHolder.avatar.setImageResource(R.drawable.avatar);
		}
		// stats takes precedence: when both stats and owner are set, the row shows the item.
		if (item.stats != null) {
			viewHolder.nick.setText(item.stats.nick);
			viewHolder.type.setText("的宝贝");
			if (item.stats.img != null && item.stats.img.length() > 0) {
				urls.add(toThumbnailUrl(item.stats.img));
				images.add(viewHolder.image);
			} else {
				viewHolder.image.setImageBitmap(null);
			}
			// Item and album rows use different backgrounds and marks, so each branch resets both
			// for recycled views.
			viewHolder.image.setBackgroundResource(R.drawable.item_bg);
			viewHolder.mark.setImageDrawable(null);
			viewHolder.title.setText(item.stats.title);
		} else if (item.owner != null) {
			viewHolder.nick.setText(item.owner.nick);
			viewHolder.type.setText("的专辑");
			if (item.owner.img != null && item.owner.img.length() > 0) {
				urls.add(toThumbnailUrl(item.owner.img));
				images.add(viewHolder.image);
			} else {
				viewHolder.image.setImageBitmap(null);
			}
			viewHolder.image.setBackgroundResource(R.drawable.album_bg);
			viewHolder.mark.setImageResource(R.drawable.album_mark);
			viewHolder.title.setText(item.owner.title);
		}
		// Both images of the row, avatar and thumbnail, go through this one loader; empty lists
		// still create and store a loader.
		AlbumImageLoader loader = (AlbumImageLoader) loaders.get(position);
		if (loader != null) {
			loader.setImageViews(images);
			loader.setImageUrls(urls);
			loader.resume(false);
		} else {
			loader = new AlbumImageLoader(activity);
			loader.setImageViews(images);
			loader.setImageUrls(urls);
			loader.execute(false);
			loaders.put(Integer.valueOf(position), loader);
		}
		return view;
	}
}
