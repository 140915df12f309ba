/*
 * Callback that receives the id of the newly selected tab.
 */
package com.taobao.shopstreet.fragment;

public interface TabChangeListener {
	
	 public void onTabChanged(int tabId);
	 
}
