/*
 * Shows each album picture at the screen width, with a height that keeps the picture's
 * proportions. Each picture loads through one AlbumImageLoader per row position. getView creates
 * or reuses that loader and tags the row with its position. onMovedToScrapHeap reads the tag to
 * stop the loader, and release clears every loader when the list is done. The loaders map is the
 * state linking these calls.
 */
package com.taobao.shopstreet.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.TagItem;
import com.taobao.shopstreet.widget.AlbumImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The items of an album, one picture a row at the screen's width; a row's picture loader stops
 * when the list recycles the row.
 */
public class AlbumItemAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
	private final Activity activity;
	private final ArrayList items = new ArrayList();
	/** picture loaders by row */
	private final HashMap loaders = new HashMap();

	public AlbumItemAdapter(Activity activity) {
		this.activity = activity;
	}

	/** Appends a page of TagItems. */
	public void addItems(ArrayList page) {
		items.addAll(page);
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
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.item_image, parent, false);
		}
		TagItem item = (TagItem) items.get(position);
		ImageView image = (ImageView) row.findViewById(R.id.item_image);
		// Keeps the picture's proportions. A 480 screen and a 400x600 picture give 480*600/400 =
		// 720. With no width known, the row is square.
		int height = item.picWidth > 0 ? ShopStreetApp.screenWidth * item.picHeight / item.picWidth
				: ShopStreetApp.screenWidth;
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		// The placeholder is set before loading, so a reused row never shows the last item's
		// picture.
		image.setImageResource(R.drawable.baobei_default);
		// The tag is replaced on every bind, so a recycled row always points at the loader of the
		// position it now shows.
		row.setTag(Integer.valueOf(position));

		ArrayList urls = new ArrayList();
		urls.add(item.picUrl);
		ArrayList views = new ArrayList();
		views.add(image);
		// Loaders are kept by Integer position, the same value the row tag carries. The first bind
		// of a position starts a loader; later binds point that loader at the new view and resume
		// it.
		AlbumImageLoader loader = (AlbumImageLoader) loaders.get(Integer.valueOf(position));
		if (loader == null) {
			loader = new AlbumImageLoader(activity);
			loaders.put(Integer.valueOf(position), loader);
			loader.setImageUrls(urls);
			loader.setImageViews(views);
			loader.execute(false);
		} else {
			loader.setImageUrls(urls);
			loader.setImageViews(views);
			loader.resume(false);
		}
		return row;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// The tag is the Integer position set in getView, so this finds that position's loader. A
		// row never bound has a null tag and finds none.
		AlbumImageLoader loader = (AlbumImageLoader) loaders.get(view.getTag());
		if (loader != null) {
			loader.cancelRequests();
		}
	}

	/** Stops every loader and frees its pictures. */
	public void release() {
		for (Object loader : loaders.values()) {
			((AlbumImageLoader) loader).clear();
		}
		loaders.clear();
	}
}
