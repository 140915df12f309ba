/*
 * Animation listener that acts only when a hide animation ends, removing the view's send-comment
 * bar and switching its scroll view's smooth scrolling off.
 */
package com.taobao.shopstreet.widget;

import android.view.View;
import android.view.animation.Animation;

class ActivityHideListener implements Animation.AnimationListener {

	final ActivityView activityView;
	
	ActivityHideListener(ActivityView activityView){
		this.activityView = activityView;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE, not INVISIBLE, so the bar stops taking layout space.
		activityView.sendCommentBar.setVisibility(View.GONE);
		this.activityView.scrollView.setSmoothScrolling(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
