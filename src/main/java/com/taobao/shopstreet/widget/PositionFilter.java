/*
 * Asked per item index when WheelView recycles its item views.
 */
package com.taobao.shopstreet.widget;

/**
 * Tells which wheel item indexes are to stay on the wheel's items layout.
 */
public interface PositionFilter {
	boolean accept(int index);
}
