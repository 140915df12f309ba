/*
 * Callbacks and data access that WebDummyAdapter uses to drive a list: items added, page finished,
 * end reached, load error and clearing.
 */
package com.taobao.mtop.components.system.weblist;

import android.widget.ListView;

public interface WebListAdapter
{
	void destroy();
	void doSomething(int id, Object obj1, Object obj2);
	void notifyTip(int i, ListView listview, Object obj);
	void addData(PaseredData paseredData);
	void updatePageIndex(WebDummyAdapter.PageIndexMgr mgr);
	void onPageFinished();
	void onReachEnd();
	void onLoadingNextPage();
	void onLoadError();
	void clear();
	Object getItem(int i);
}
