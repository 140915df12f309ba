/*
 * Tells a listener about the soft keyboard showing or hiding.
 */
package com.taobao.shopstreet.widget;

/**
 * Told by CustomRelativeLayout when the soft keyboard comes up or goes away.
 */
public interface SoftInputListener {
	void onSoftInputShown();

	void onSoftInputHidden();
}
