/*
 * Wraps one private SharedPreferences file, named by a string resource, behind a lazily created
 * singleton that holds a single shared editor. putString and the methods with Commit in their
 * names write to storage at once. putStringNoCommit and remove only stage changes in the shared
 * editor until commit is called, so callers such as UserSession can batch several edits and commit
 * once.
 */
package com.taobao.shopstreet.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

/** 偏好设置管理类
 */
public class Prefs {
	private static Prefs instance = null;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	
	private Prefs() {
		Context context = ShopStreetApp.instance;
		// ShopStreetApp.instance must already be set when getInstance is first called.
		prefs = context.getSharedPreferences(context.getString(R.string.shared_preferences_name), Context.MODE_PRIVATE); 
		editor = prefs.edit();
	}
	
	/** 获取Prefs实例
	 * @return Prefs
	 */
	public static Prefs getInstance() {
		// The check is repeated inside the lock so that two threads racing on first use create
		// only one instance.
		if (instance == null) {
			synchronized (Prefs.class) {
				if (instance == null) {
					instance = new Prefs();
				}
			}
		}
		return instance;
	}
	
	/** 获取字符串数据
	 * @param key
	 * @return the string
	 */
	public String getString(String key) {
		// Returns null when the key is absent.
		return prefs.getString(key, null);
	}
	
	/** 保存字符串数据
	 * @param key
	 * @param value
	 */
	public void putString(String key, String value) {
		editor.putString(key, value);
		// The editor is shared, so this commit also writes any changes staged earlier through
		// putStringNoCommit or remove.
		editor.commit();
	}
	
	/** 读取Boolean值
	 * @param key
	 * @param defaultValue 默认值
	 * @return boolean
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}
	
	/** 提交数据
	 */
	public void commit() {
		editor.commit();
	}
	
	/** 删除并提交
	 * @param key
	 */
	public void removeAndCommit(String key) {
		editor.remove(key);
		editor.commit();
	}
	
	/** 添加数据，到时调用commit提交
	 * @param key
	 * @param value
	 */
	public void putStringNoCommit(String key, String value) {
		editor.putString(key, value);
	}
	
	/** 立即保存Boolean数据
	 * @param key
	 * @param value
	 */
	public void putBooleanAndCommit(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/** 删除	，最后调用commit提交
	 * @param key
	 */
	public void remove(String key) {
		editor.remove(key);
	}
}
