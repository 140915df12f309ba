/*
 * Lists category names in single-line rows, recycling row views through a holder kept in each
 * row's tag and drawing one row as selected. The caller sets the selected position, and
 * setSelectedPosition does not notify observers, so the list only repaints on its next redraw.
 */
package com.taobao.shopstreet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.connectorhelper.CategorySub;

import java.util.ArrayList;

public class CategoryChooserAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList items;
	/**
	 * Defaults to 0, so the first row is highlighted until another position is set.
	 */
	private int selectedPosition;
	
	public CategoryChooserAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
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
		ChooserViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is given; a recycled view brings its holder
		// back through its tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_cat_chooser_item, null);
			viewHolder = new ChooserViewHolder(this);
			viewHolder.textView = (TextView)view.findViewById(R.id.chooser_item_textview);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ChooserViewHolder)view.getTag();
		}
		// Both branches set color and background, so a recycled row that was once selected loses
		// its highlight.
		if (position == selectedPosition) {
			viewHolder.textView.setTextColor(Color.WHITE);
			viewHolder.textView.setBackgroundResource(R.drawable.select);
		} else {
			viewHolder.textView.setTextColor(Color.rgb(240, 65, 135));
			viewHolder.textView.setBackgroundResource(0);
		}
		// Items must be CategorySub instances or this cast fails.
		CategorySub category = (CategorySub)items.get(position);
		viewHolder.textView.setText(category.name);
		return view;
	}

}
