/*
 * getView inflates a view only when there is none to recycle. It creates the view's ViewHolder
 * once and stores it in the tag, then binds the item only when needed. Every holder made is also
 * kept in holders until destroy. Positions serve as item ids, so the ids change when the list
 * changes. After destroy the count is zero, and setDataList brings the adapter back.
 */
package android.taobao.datalogic;

import android.content.Context;
import android.taobao.imagebinder.ImageBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of ListItems, each shown in a view inflated from one layout: subclasses make the
 * ViewHolder of a new view and bind an item to it (with the image binder for its pictures).
 */
public abstract class ListBaseAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected int mResource;
	protected List mData;
	protected List holders = new ArrayList();
	protected ImageBinder imgBinder;

	public ListBaseAdapter(Context context, int layoutRes) {
		this(context, layoutRes, null);
	}

	public ListBaseAdapter(Context context, int layoutRes, List data) {
		mInflater = LayoutInflater.from(context);
		mResource = layoutRes;
		mData = data;
	}

	protected abstract ViewHolder view2Holder(View view);

	protected abstract void bindView(ViewHolder holder, ListItem item);

	public void setDataList(List data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void setImgBinder(ImageBinder imgBinder) {
		this.imgBinder = imgBinder;
	}

	/**
	 * Drops the holders and clears the data and the binder; getCount then returns 0.
	 */
	public void destroy() {
		holders.clear();
		mData = null;
		imgBinder = null;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A view already showing the item (and not told that it changed) is not bound again. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mResource, parent, false);
			ViewHolder holder = view2Holder(view);
			// The holder keeps its own view, and the tag is how a recycled view finds its holder
			// again.
			holder.contentView = view;
			view.setTag(holder);
			holders.add(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		ListItem item = (ListItem) mData.get(position);
		// A recycled view that last showed a different item is rebound. The same item is rebound
		// only when isValid returns true; e.g. a view reused for the item it already shows, with
		// isValid false, is returned untouched.
		if (holder.bindedDo != item || item.isValid()) {
			holder.bindedDo = item;
			bindView(holder, item);
		}
		return view;
	}
}
