/*
 * Supplies guide pages to a ViewPager.
 */
package com.taobao.shopstreet;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages of the guide: one per guide image, each view built and cached by the activity.
 */
class GuidePagerAdapter extends PagerAdapter {
    final GuideActivity guideActivity;

    GuidePagerAdapter(GuideActivity guideActivity) {
        this.guideActivity = guideActivity;
    }

    @Override
    public int getCount() {
        // The page count is tied to the length of the activity's guideViews array.
        return guideActivity.guideViews.length;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View page = guideActivity.getPageView(position);
        ((ViewPager) container).addView(page, 0);
        // The page view itself is returned as the key, which is why isViewFromObject can compare
        // by identity.
        return page;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
