/*
 * Pages a ViewPager through a fixed list of prebuilt views, adding each to the pager when it is
 * shown and removing it by position when it is dropped.
 */
package com.taobao.shopstreet.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class AlbumPagerAdapter extends PagerAdapter {
	
	private List views;
	
	public AlbumPagerAdapter(List views) {
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView((View)views.get(position), 0);
		// The view itself is the page key, which is what isViewFromObject compares against.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
