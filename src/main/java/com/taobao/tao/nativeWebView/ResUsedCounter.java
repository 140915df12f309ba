/*
 * Keeps a use count per key in the "ResUsedCounter" shared preferences, with unknown keys reading
 * as 0; updateUsedCount reads, adds one and commits.
 */
package com.taobao.tao.nativeWebView;

import android.content.Context;
import android.content.SharedPreferences;

public class ResUsedCounter {
	private SharedPreferences storage;
	private final String RESVERSION = "ResUsedCounter";

	public ResUsedCounter(Context owner) {
		storage = owner.getSharedPreferences(RESVERSION, 0);
	}

	public int readUsedCount(String key) {
		return storage.getInt(key, 0);
	}

	public void updateUsedCount(String key) {
		SharedPreferences.Editor editor = storage.edit();
		int count = storage.getInt(key, 0);
		count++;
		editor.putInt(key, count);
		editor.commit();
	}
}
