/*
 * Receives the adapter along with the clicked child view, so one listener can tell several
 * adapters apart.
 */
package android.taobao.datalogic;

import android.view.View;

/**
 * Told when a child view of a list item is clicked.
 */
public interface ItemChildClickListener {
	void onItemChildClick(ClickableListBaseAdapter adapter, View v);
}
