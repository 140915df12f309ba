/*
 * Describes an adapter that gives a count and per-position views, lets data-set observers register
 * and unregister, and offers a drop-down view with no position argument.
 */
package com.taobao.shopstreet.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view adapter that's observable.
 *
 */
public interface ObservableViewAdapter {
    public void registerObserver(DataSetObserver ob);
    public void unregisterObserver(DataSetObserver ob);

    public int getCount();
    public View getView(int position, View convertView, ViewGroup parent);

    public View getDropDownView(View convertView, ViewGroup parent);
}
