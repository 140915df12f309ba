/*
 * Renders ItemHolder entries into comment rows. Each row shows an avatar, a name, content text,
 * time, a type label, and the related item or album with its image, mark and title. addItems
 * appends entries. Loaded images come from one loader per position kept in imageLoaders. A
 * recycled row first cancels the loader of its previous position, and then the current position's
 * loader is resumed with fresh lists or created and stored.
 */
package com.taobao.shopstreet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.CommentsOnMeActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.connectorhelper.ItemHolder;
import com.taobao.shopstreet.widget.AlbumImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommentsOnMeAdapter extends BaseAdapter {
	private CommentsOnMeActivity activity;
	
	private ArrayList items;
	
	/**
	 * Keys are positions. Entries persist across rebinds and are removed only by
	 * recycleImageLoaders.
	 */
	private HashMap imageLoaders;
	
	public CommentsOnMeAdapter(CommentsOnMeActivity activity) {
		this.imageLoaders = new HashMap();
		this.activity = activity;
		
		items = new ArrayList();
	}
	
	/**
	 * Adds the image_suffix_210 string resource to item and album image URLs. The avatar's
	 * coverUrl is loaded as given.
	 */
	private String buildImageUrl(String url) {
		return url + activity.getString(R.string.image_suffix_210);
	}
	
	/**
	 * Each loader is cleared before its entry is removed, leaving an empty map.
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
	 * Appending keeps earlier positions, and so the loaders keyed by them, matched to the same
	 * entries.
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
		CommentsOnMeHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_comments_on_me, null);
			
			holder = new CommentsOnMeHolder(this);
			holder.avatarView = (ImageView) 
				view.findViewById(R.id.avatar_item_comments_on_me);
			holder.nameView = (TextView) 
				view.findViewById(R.id.name_item_comments_on_me);
			holder.typeView = (TextView) 
				view.findViewById(R.id.type_item_comments_on_me);
			holder.contentView = (TextView) 
				view.findViewById(R.id.content_item_comments_on_me);
			holder.imageView = (ImageView) 
				view.findViewById(R.id.image_item_comments_on_me);
			holder.markView = (ImageView) 
				view.findViewById(R.id.mark_item_comments_on_me);
			holder.titleView = (TextView) 
				view.findViewById(R.id.title_item_comments_on_me);
			holder.timeView = (TextView) 
				view.findViewById(R.id.time_item_comments_on_me);

			// initialize the holder's position field.
			holder.position = position;
			
			view.setTag(holder);
		} else {
			holder = (CommentsOnMeHolder) view.getTag();
			// holder.position still holds the row's old position, so the loader cancelled is the
			// one that last targeted these views.
			if (imageLoaders.containsKey(holder.position)) {
				AlbumImageLoader il = (AlbumImageLoader) imageLoaders.get(holder.position);
				il.cancelRequests();
			}

			// update the holder's position field.
			holder.position = position;
		}
		
		ItemHolder ih = (ItemHolder) items.get(position);
		holder.nameView.setText(ih.picUrl);
		holder.contentView.setText(ih.extra);
		holder.timeView.setText(ih.summary);

		holder.nameView.setOnClickListener(activity);
		// Position tags let the activity, which listens on both views, tell which row was tapped.
		holder.nameView.setTag(Integer.valueOf(position));
		holder.avatarView.setOnClickListener(activity);
		holder.avatarView.setTag(Integer.valueOf(position));

		ArrayList imageUrls = new ArrayList();
		ArrayList imageViews = new ArrayList();

		// URLs and views are added in pairs, so each list index matches. For example, with a cover
		// URL and an item image, urls = [cover, img+suffix] and views = [avatar, image]. With no
		// cover, only the item pair remains, at index 0.
		if (ih.coverUrl != null && ih.coverUrl.length() > 0) {
			imageUrls.add(ih.coverUrl);
			imageViews.add(holder.avatarView);
		} else {
			holder.avatarView.setImageResource(R.drawable.avatar);
		}

		// An item entry (stats) wins over an album entry (owner). The two kinds differ in label,
		// background, mark and where the title comes from. With neither, only the avatar pair can
		// be queued.
		if (ih.stats != null) {
			holder.typeView.setText("我的的宝贝");
			if (ih.stats.img != null && ih.stats.img.length() > 0) {
				imageUrls.add(buildImageUrl(ih.stats.img));
				imageViews.add(holder.imageView);
			} else {
				holder.imageView.setImageBitmap(null);
			}
			holder.imageView.setBackgroundResource(R.drawable.item_bg);
			holder.markView.setImageDrawable(null);
			holder.titleView.setText(ih.stats.title);
		} else if (ih.owner != null) {
			holder.typeView.setText("我的的专辑");
			if (ih.owner.img != null && ih.owner.img.length() > 0) {
				imageUrls.add(buildImageUrl(ih.owner.img));
				imageViews.add(holder.imageView);
			} else {
				holder.imageView.setImageBitmap(null);
			}
			holder.imageView.setBackgroundResource(R.drawable.album_bg);
			holder.markView.setImageResource(R.drawable.album_mark);
			holder.titleView.setText(ih.owner.title);
		}

		// Reuses the position's loader with the new lists, or starts a new one and stores it under
		// the position.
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
