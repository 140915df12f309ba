/*
 * Reports a tapped tab by its number.
 */
package com.taobao.shopstreet.widget;

/**
 * Told which of MainTab's tabs (1 to 6) was tapped.
 */
public interface TabSelectedListener {
	void onTabSelected(int tab);
}
