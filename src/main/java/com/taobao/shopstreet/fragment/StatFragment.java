/*
 * Base fragment that requires each subclass to provide page start and page end hooks.
 */
package com.taobao.shopstreet.fragment;

import android.support.v4.app.Fragment;

public abstract class StatFragment extends Fragment {
	public abstract void onPageStart();

	public abstract void onPageEnd();
}
