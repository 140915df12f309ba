package com.taobao.mtop.components.system.util;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

/**
 * Part of an activity's layout; the abstract methods let the owning group forward lifecycle and
 * key events.
 */
public abstract class SubLayout {
	private Activity parentActivity = null;
	protected Handler groupHandler = null;
	private View layoutView = null;
	protected boolean isShowing = false;
	protected boolean isLoad = false;
	/**
	 * Stored by setToBeShow but never read in this class.
	 */
	private boolean toBeShow = false;;
	/**
	 * true:the sublayout is in visible status
	 */
	private boolean isVisibility = false;
	public SubLayout(int layoutId,Activity activity){
		parentActivity = activity;
		// The layout id must already exist in the activity's current content view, or layoutView
		// is null.
		layoutView = parentActivity.findViewById(layoutId);
	}
	/**
	 * Load all sub layout elements and specify event listeners
	 */
	public abstract void init();
	/**
	 * Pause this layout before calling the onpaused method of activity
	 * All service must be stopped here
	 */
	public abstract void onViewPause();
	/**
	 * Resume this layout before calling the onResume method of activity
	 * All service must be started here
	 */
	public abstract void onViewResume();
	
	/**
	 * KeyListener
	 */
	public abstract boolean OnKeyDown(int keyCode, KeyEvent event);
	
	/**
	 * Activity onPause
	 */
	public void onPause() {
		// isShowing tracks the activity lifecycle, while isVisibility tracks show() and hiden().
		isShowing = false;
	}
	/**
	 * Activtity onResume
	 */
	public void onResume() {
		isShowing = true;
	}
	/**
	 * Activity onDestroy
	 */
	public abstract void onDestroy();
	
	/**
	 * Mark the sublayout as not visible
	 */
	public void hiden(){
		this.isVisibility = false;
	}
	/**
	 * if visibility
	 */
	public boolean isShowing(){
		// True only when the sublayout is both marked visible and its activity has resumed.
		return this.isVisibility && this.isShowing;
	}

	public void setToBeShow(boolean toBeShow){
		this.toBeShow = toBeShow;
	}
	/**
	 * show sublayout
	 */
	public void show(){
		// Subclasses set isLoad; if they never do, load() runs on every show().
		if(!this.isLoad){
			this.load();
		}
		this.isVisibility = true;
	}

	public abstract void load();

	
	/**
	 * Set groupHandler which is created in its parent group
	 */
	public void setHandler(Handler handler){
		this.groupHandler = handler;
	}
	
	public Handler getHandler(){
		return this.groupHandler;
	}
	
	public Activity getActivity(){
		return parentActivity;
	}
	
	public View findViewById(int resId){
		return parentActivity.findViewById(resId);
	}
	
	public View toView(){
		return this.layoutView;
	}
}
