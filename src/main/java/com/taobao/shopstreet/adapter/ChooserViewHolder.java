/*
 * Holds a chooser row's text view, kept in the row's tag for reuse.
 */
package com.taobao.shopstreet.adapter;

import android.widget.TextView;

class ChooserViewHolder {
	final CategoryChooserAdapter adapter;
	TextView textView;
	
	ChooserViewHolder(CategoryChooserAdapter adapter) {
		this.adapter = adapter;
	}
}
