/*
 * Registers as the click listener for child views in list rows and forwards each click, with this
 * adapter as the source, to the ItemChildClickListener. When none is set, clicks are dropped.
 */
package android.taobao.datalogic;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class ClickableListBaseAdapter extends ListBaseAdapter implements View.OnClickListener{
	protected ItemChildClickListener mOnListItemChildClickListener;
	
	public ClickableListBaseAdapter(Context context, int layout, List data) {
		super(context, layout, data);
	}
	
	public ClickableListBaseAdapter(Context context, int layout) {
		super(context, layout);
	}

	@Override
	public void onClick(View v) {
		if(mOnListItemChildClickListener != null){
			mOnListItemChildClickListener.onItemChildClick(this, v);
		}
	}
	
	/**
	 * Replaces any earlier listener, and null turns forwarding off.
	 */
	public void setOnListItemChlidClickListener(ItemChildClickListener l){
		mOnListItemChildClickListener = l;
	}
	
}
