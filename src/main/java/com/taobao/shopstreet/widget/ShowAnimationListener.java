/*
 * Makes the album detail view's listAndBar VISIBLE when an animation ends, the opposite of
 * HideAnimationListener; start and repeat events are ignored.
 */
package com.taobao.shopstreet.widget;

import android.view.View;
import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener {
	final AlbumDetailView view;
	ShowAnimationListener(AlbumDetailView view) {
		this.view=view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.listAndBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
