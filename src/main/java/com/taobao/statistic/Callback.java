/*
 * Declares a no-argument onTrigger callback for code to invoke on an event.
 */
package com.taobao.statistic;

public interface Callback {
	public void onTrigger();
}
