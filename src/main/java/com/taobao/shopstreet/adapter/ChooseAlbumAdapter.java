/*
 * Lists albums to choose from. Each row shows the album's first image, its title and an item
 * count, plus an add button whose tag is the row position and whose click listener is the hosting
 * activity. The constructor supplies the album list, which is used by reference. Image loading
 * keeps one loader per position: the loader of a recycled row's old position is cancelled in
 * getView, and the new position's loader is resumed or created in bindAlbum.
 */
package com.taobao.shopstreet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.ChooseAlbumActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.connectorhelper.Album;
import com.taobao.shopstreet.connectorhelper.TagItem;
import com.taobao.shopstreet.widget.AlbumImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChooseAlbumAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Must be non-null, because getCount and getItem use it without a check.
	 */
	private ArrayList albums;
	
	private HashMap imageLoaders;
	
	public ChooseAlbumAdapter(Context context, ArrayList albums) {
		this.imageLoaders = new HashMap();
		
		this.context = context;
		this.albums = albums;
	}
	
	private String buildImageUrl(String url) {
		return url + context.getString(R.string.image_suffix_210);
	}
	
	/**
	 * Only the album's first image is loaded. With no images the row gets the empty_album drawable
	 * and no loader is touched for that position.
	 */
	private void bindAlbum(ChooseAlbumHolder holder, Album a, int position) {
		ArrayList imageUrls = new ArrayList();
		ArrayList imageViews = new ArrayList();
		if (a.images != null && a.images.size() > 0) {
			imageUrls.add(buildImageUrl(((TagItem) a.images.get(0)).picUrl));
			imageViews.add(holder.imageView);
			
			AlbumImageLoader il = (AlbumImageLoader) imageLoaders.get(position);
			if (il != null) {
				il.setImageViews(imageViews);
				il.setImageUrls(imageUrls);
				il.resume(false);
			} else {
				il = new AlbumImageLoader(context);
				il.setImageViews(imageViews);
				il.setImageUrls(imageUrls);
				il.execute(false);
				imageLoaders.put(position, il);
			}
		} else {
			holder.imageView.setImageResource(R.drawable.empty_album);
		}
		
		holder.nameView.setText(a.title);
		holder.descView.setText("宝贝数量(" + a.itemNum + ")");
		// Casts the context, so binding throws ClassCastException unless the adapter was built
		// with a ChooseAlbumActivity.
		holder.addButton.setOnClickListener((ChooseAlbumActivity) context);
	}

	/**
	 * Clears and removes every loader, so each position gets a new loader on its next bind.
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


	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Album a = (Album) albums.get(position);
		
		ChooseAlbumHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_album, null);
			
			holder = new ChooseAlbumHolder(this);
			holder.imageView = (ImageView) 
				convertView.findViewById(R.id.item_choose_album_image);
			holder.nameView = (TextView) 
				convertView.findViewById(R.id.item_choose_album_name);
			holder.descView = (TextView) 
				convertView.findViewById(R.id.item_choose_album_desc);
			holder.addButton = (Button)
				convertView.findViewById(R.id.item_choose_album_addbtn);
			
			// initialize the holer's position field.
			holder.position = position;
			
			convertView.setTag(holder);
		} else {
			holder = (ChooseAlbumHolder) convertView.getTag();
			// The holder still records its previous position, so this cancels the loader bound to
			// these views before they are reused.
			if (imageLoaders.containsKey(holder.position)) {
				AlbumImageLoader il = (AlbumImageLoader) imageLoaders.get(holder.position);
				il.cancelRequests();
			}

			// update the holder's position field.
			holder.position = position;
		}
		// The tag is reset on every bind so a recycled button reports its current position.
		holder.addButton.setTag(new Integer(position));
		bindAlbum(holder, a, position);
		return convertView;
	}
}
