/*
 * Handles a pull-to-refresh on the front page by releasing the current images and starting a new
 * home load.
 */
package com.taobao.shopstreet.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class FrontPageRefreshListener implements PullToRefreshBase.OnRefreshListener<android.widget.ScrollView> {

    private final FrontPageFragment frontPageFragment; 

    FrontPageRefreshListener(FrontPageFragment frontPageFragment){
        this.frontPageFragment=frontPageFragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<android.widget.ScrollView> refreshView) {
        // The release must come first: it empties imageUrls and imageViews, so the reload refills
        // them from index zero and the indexes in feedImage stay matched.
        frontPageFragment.releaseImages();
        frontPageFragment.loadData();
    };

}
