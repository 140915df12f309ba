/*
 * Sets the album detail view's listAndBar to GONE when an animation ends, so it takes no layout
 * space; start and repeat events are ignored.
 */
package com.taobao.shopstreet.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * This is used to set visibility when
 * the animation ends
 *
 */
class HideAnimationListener implements Animation.AnimationListener {
	final AlbumDetailView view;
	HideAnimationListener(AlbumDetailView view) {
		this.view=view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.listAndBar.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
