/*
 * createAdapter returns a new GoodsListAdapter whatever the webType. The adapter keeps one growing
 * list of items: addData appends each parsed page and redraws, clear and destroy empty it.
 * updatePageIndex moves both page counters forward so the next load asks for the following page.
 * The remaining WebListAdapter callbacks do nothing here.
 */
package com.taobao.mtop.components.comp.favorite;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.mtop.components.system.weblist.PaseredData;
import com.taobao.mtop.components.system.weblist.WebDummyAdapter;
import com.taobao.mtop.components.system.weblist.WebListAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表的适配器工厂 (与ConnectorHelperFactory的列表对应)
 */
public class ListAdapterFactory {

	public static WebListAdapter createAdapter(int webType, Context context, Handler handler) {
		return new GoodsListAdapter(context);
	}

	/**
	 * One row per item: its title and price.
	 */
	static class GoodsListAdapter extends BaseAdapter implements WebListAdapter {
		private Context context;
		/**
		 * Holds the JSONObject rows of every page added so far, in load order.
		 */
		private List items = new ArrayList();

		GoodsListAdapter(Context context) {
			this.context = context;
		}

		public void addData(PaseredData data) {
			// A page without a data list leaves the rows as they were but still refreshes the
			// view.
			if (data.data != null)
				items.addAll(data.data);
			notifyDataSetChanged();
		}

		/**
		 * The next request asks for the page after the one just added.
		 */
		public void updatePageIndex(WebDummyAdapter.PageIndexMgr mgr) {
			mgr.addCurrentPage();
			mgr.addIndex();
		}

		public void clear() {
			items.clear();
			notifyDataSetChanged();
		}

		public void destroy() {
			clear();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int i) {
			return items.get(i);
		}

		public long getItemId(int i) {
			// Rows have no id of their own, so the position serves.
			return i;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; otherwise Android's two-line list item is inflated.
			View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
			// Rows must be JSONObjects; a missing title or price shows as an empty string, since
			// optString gives "" for absent keys.
			JSONObject item = (JSONObject) items.get(position);
			((TextView) v.findViewById(android.R.id.text1)).setText(item.optString(PaseredData.PRD_TITLE));
			((TextView) v.findViewById(android.R.id.text2)).setText(item.optString(PaseredData.PRD_PRICE));
			return v;
		}

		public void doSomething(int id, Object obj1, Object obj2) {
		}

		public void notifyTip(int i, ListView listview, Object obj) {
		}

		public void onPageFinished() {
		}

		public void onReachEnd() {
		}

		public void onLoadingNextPage() {
		}

		public void onLoadError() {
		}
	}
}
