/*
 * Pager adapter over a list of views, where each page's key object is the page view itself.
 */
package com.taobao.shopstreet.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * A view pager adapter over a fixed list of page views.
 *
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List pages;

    public ViewPagerAdapter(List pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        // Removes the view found at this position in the list; the object argument is not
        // consulted.
        vp.removeView((View) pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ViewPager vp = (ViewPager) container;
        // Adds the page at child index 0 and returns that same view, which isViewFromObject
        // matches by identity.
        vp.addView((View) pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
