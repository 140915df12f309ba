/*
 * Callback that receives a network access type and subtype when connectivity changes.
 */
package com.taobao.statistic.library.connection;

import android.content.Context;

public interface ConnectionChangeListener {

	void onConnectionChange(Context context,String access,String subtype);
}
