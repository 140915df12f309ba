/*
 * Hides the ItemDetailView's send-comment bar and turns off smooth scrolling on its scroll view
 * once an animation ends; the start and repeat callbacks do nothing.
 */
package com.taobao.shopstreet.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * <p/>
 * class:ItemDetailAnimationListener:
 *
 */

class ItemDetailAnimationListener implements Animation.AnimationListener {
    final ItemDetailView view;

    ItemDetailAnimationListener(ItemDetailView itemDetailView) {
        view = itemDetailView;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        view.sendCommentBar.setVisibility(View.GONE);
        view.scrollView.setSmoothScrolling(false);
    }
}
