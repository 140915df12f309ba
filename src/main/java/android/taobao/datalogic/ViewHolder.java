/*
 * Pairs a list item with the view that shows it.
 */
package android.taobao.datalogic;

import android.view.View;

public abstract class ViewHolder {
	protected ListItem bindedDo;
	protected View contentView;
}
