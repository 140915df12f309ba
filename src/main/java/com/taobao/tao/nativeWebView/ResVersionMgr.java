/*
 * Stores one string per key in the "ResVersionMgr" shared preferences. Unknown keys read as null,
 * and null values are never written, so an entry cannot be cleared here.
 */
package com.taobao.tao.nativeWebView;

import android.content.Context;
import android.content.SharedPreferences;

public class ResVersionMgr {
	private SharedPreferences storage;
	private final String RESVERSION = "ResVersionMgr";

	public ResVersionMgr(Context owner) {
		storage = owner.getSharedPreferences(RESVERSION, 0);
	}

	public String getVersion(String key) {
		return storage.getString(key, null);
	}

	public void setVersion(String key, String value) {
		if (value != null) {
			SharedPreferences.Editor editor = storage.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
}
