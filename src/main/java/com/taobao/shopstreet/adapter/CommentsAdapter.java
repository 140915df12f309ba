/*
 * Shows comments in a list with avatar, nickname, time and HTML message, and opens the commenter's
 * personal page when an avatar is tapped. Each list position gets its own AlbumImageLoader, kept
 * in a map keyed by position. When a row view is recycled, the loader of the position it showed
 * before has its requests cancelled, and binding then resumes or starts the loader for the new
 * position. clearLoaders clears and drops every stored loader.
 */
package com.taobao.shopstreet.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.UserPersonalActivity;
import com.taobao.shopstreet.connectorhelper.CommentItem;
import com.taobao.shopstreet.widget.AlbumImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommentsAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private ArrayList items;
	/**
	 * Maps an Integer position to its AlbumImageLoader; entries stay until clearLoaders empties
	 * the map.
	 */
	private HashMap loaders;

	public CommentsAdapter(Context context, ArrayList items) {
		loaders = new HashMap();
		this.context = context;
		this.items = items;
	}

	private void bindView(CommentViewHolder viewHolder, CommentItem item,
			int position) {
		ArrayList urls = new ArrayList();
		ArrayList images = new ArrayList();
		urls.add(item.headImg);
		images.add(viewHolder.headImage);
		// Reuses this position's loader, so a row scrolled back into view resumes rather than
		// starting a new load; the view list is reset because the recycled row now showing this
		// position may hold different views.
		AlbumImageLoader loader = (AlbumImageLoader) loaders.get(position);
		if (loader != null) {
			loader.setImageViews(images);
			loader.setImageUrls(urls);
			loader.resume(false);
		} else {
			loader = new AlbumImageLoader(context);
			loader.setImageUrls(urls);
			loader.setImageViews(images);
			loader.execute(false);
			loaders.put(Integer.valueOf(position), loader);
		}
		// the user id is read back in onClick
		viewHolder.headImage.setTag(Long.valueOf(item.userId));
		viewHolder.headImage.setOnClickListener(this);
		viewHolder.nick.setText(item.nick);
		viewHolder.time.setText(item.time);
		// The message is parsed as HTML, so markup in item.msg renders as styled text.
		viewHolder.msg.setText(Html.fromHtml(item.msg));
	}

	/**
	 * Walks the map with an explicit iterator so entries can be removed during the loop without a
	 * ConcurrentModificationException.
	 */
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
		CommentViewHolder viewHolder = null;
		CommentItem item = (CommentItem) items.get(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_comments, null);
			viewHolder = new CommentViewHolder(this);
			viewHolder.headImage = (ImageView) view
					.findViewById(R.id.item_comments_headimage);
			viewHolder.nick = (TextView) view
					.findViewById(R.id.item_comments_nick);
			viewHolder.time = (TextView) view
					.findViewById(R.id.item_comments_time);
			viewHolder.msg = (TextView) view
					.findViewById(R.id.item_comments_msg);
			viewHolder.position = position;
			view.setTag(viewHolder);
		} else {
			viewHolder = (CommentViewHolder) view.getTag();
			// stop loading images for the row this view showed before
			if (loaders.containsKey(viewHolder.position))
				((AlbumImageLoader) loaders.get(viewHolder.position))
						.cancelRequests();
			// Updated only after cancelling, since the old value names the loader to stop.
			viewHolder.position = position;
		}
		bindView(viewHolder, item, position);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Long user id set in bindView; it is passed on as a string extra.
		String userId = v.getTag().toString();
		Intent intent = new Intent(context, UserPersonalActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}
}
