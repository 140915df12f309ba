package com.taobao.mtop.components.view;

/**
 * Callback interface of LinearScrollView
 *
 */
public interface ScrollStateListener {
	/**
	 * Called when LinearScrollView reaches its top or its bottom
	 * @param bool true if the bottom was reached
	 */
	public void onReachEndChanged(boolean bool);
}
