/*
 * Lists shop-street messages, each with a summary line, HTML content and an optional cover image.
 * Items only grow through addItems, which does not notify observers. Image loading follows the
 * comments list: one AlbumImageLoader per position in a map, the previous position's loader
 * cancelled when a row view is recycled, and clearLoaders clearing and removing them all.
 */
package com.taobao.shopstreet.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetMessageActivity;
import com.taobao.shopstreet.widget.AlbumImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {

	private ArrayList items;
	private ShopStreetMessageActivity activity;

	private HashMap loaders;

	public MessageAdapter(ShopStreetMessageActivity activity) {
		loaders = new HashMap();
		this.activity = activity;
		// Starts empty, so getCount is 0 until addItems appends.
		items = new ArrayList();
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
		// Appends to the current list; duplicates are kept and no observer is notified.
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
		MessageHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_shopstreet_message, null);
			viewHolder = new MessageHolder(this);
			// titleView is bound to the time view id and subtitleView to the content view id, so
			// the summary lands in the time view.
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.time_item_shopstreet_message);
			viewHolder.imageView = (ImageView) view
					.findViewById(R.id.avatar_item_shopstreet_message);
			viewHolder.subtitleView = (TextView) view
					.findViewById(R.id.content_item_shopstreet_message);
			viewHolder.position = position;
			view.setTag(viewHolder);
		} else {
			viewHolder = (MessageHolder) view.getTag();
			// stop loading images for the row this view showed before
			if (loaders.containsKey(viewHolder.position))
				((AlbumImageLoader) loaders.get(viewHolder.position))
						.cancelRequests();
			viewHolder.position = position;
		}
		com.taobao.shopstreet.connectorhelper.ItemHolder item = (com.taobao.shopstreet.connectorhelper.ItemHolder) items
				.get(position);
		viewHolder.titleView.setText(item.summary);
		// extra is parsed as HTML while summary is shown as plain text.
		viewHolder.subtitleView.setText(Html.fromHtml(item.extra));
		ArrayList urls = new ArrayList();
		ArrayList images = new ArrayList();
		// A message with no cover url gets empty lists, and the recycled image view is cleared
		// of whatever it showed before.
		if (item.coverUrl != null && item.coverUrl.length() > 0) {
			urls.add(item.coverUrl);
			images.add(viewHolder.imageView);
		} else {
			viewHolder.imageView.setImageDrawable(null);
		}
		// A loader is made for every position even when its lists are empty, so later binds of
		// that position resume it instead of creating another.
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
			// Keyed by the new position, not the recycled holder's old one.
			loaders.put(Integer.valueOf(position), loader);
		}
		return view;
	}
}
