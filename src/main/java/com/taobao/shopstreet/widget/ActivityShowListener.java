/*
 * Animation listener that, once a show animation ends, makes the view's send-comment bar visible
 * and turns its scroll view's smooth scrolling off; the start and repeat callbacks do nothing.
 */
package com.taobao.shopstreet.widget;

import android.view.View;
import android.view.animation.Animation;

class ActivityShowListener implements Animation.AnimationListener {

	final ActivityView activityView;
	
	ActivityShowListener(ActivityView activityView){
		this.activityView = activityView;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		this.activityView.sendCommentBar.setVisibility(View.VISIBLE);
		this.activityView.scrollView.setSmoothScrolling(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
