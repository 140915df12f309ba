/*
 * When an animation ends, shows the item detail view's sendCommentBar and turns off smooth
 * scrolling on its scrollView; start and repeat events do nothing.
 */
package com.taobao.shopstreet.widget;

import android.view.View;
import android.view.animation.Animation;

class ShowDetailAnimationListener implements Animation.AnimationListener {
	final ItemDetailView view;
	ShowDetailAnimationListener(ItemDetailView view) {
		this.view=view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.sendCommentBar.setVisibility(View.VISIBLE);
		view.scrollView.setSmoothScrolling(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
