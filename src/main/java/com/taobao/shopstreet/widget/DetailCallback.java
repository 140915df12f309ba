/*
 * Notifies a listener when content reaches its top and when it reaches its bottom.
 */
package com.taobao.shopstreet.widget;

public interface DetailCallback {
	void onReachTop();

	void onReachBottom();
}
