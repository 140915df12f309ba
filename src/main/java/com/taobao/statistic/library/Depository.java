/*
 * Stores string values in the private SharedPreferences file "usertrack_depository" through a
 * lazily created singleton; init must supply a Context first, otherwise get returns "" and put
 * does nothing.
 */
package com.taobao.statistic.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.statistic.util.StringUtils;

import java.util.concurrent.locks.ReentrantLock;

public class Depository {

	private Context context = null;
	private static Depository instance = null;
	private static ReentrantLock lock = new ReentrantLock();

	/**
	 * The null check is repeated under a static lock so concurrent first calls build one instance.
	 */
	public static Depository getInstance() {
		if (instance == null) {
			try {
				lock.lock();
				if (instance == null)
					instance = new Depository();
			} finally {
				lock.unlock();
			}
		}
		return instance;
	}

	public String get(String key) {
		String value = "";

		if (StringUtils.isEmpty(key) || context == null)
			return value;

		SharedPreferences pref = context.getSharedPreferences(
				"usertrack_depository", Context.MODE_PRIVATE);

		if (pref != null)
			value = pref.getString(key, "");

		return value;
	}

	public void put(String key, Object value) {

		if (StringUtils.isEmpty(key) || context == null)
			return;

		SharedPreferences pref = context.getSharedPreferences(
				"usertrack_depository", Context.MODE_PRIVATE);

		if (pref == null)
			return;

		SharedPreferences.Editor editor = pref.edit();

		if (editor == null)
			return;

		editor.putString(key, StringUtils.stringify(value));
		// commit writes synchronously before put returns.
		editor.commit();

		return;
	}

	/**
	 * The next getInstance then builds a fresh object with no Context, so init must be called
	 * again.
	 */
	public void reset() {
		instance = null;
	}

	public void init(Context context) {
		this.context = context;
	}

}
