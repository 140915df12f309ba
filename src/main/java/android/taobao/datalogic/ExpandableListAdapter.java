/*
 * Shows several list items side by side in each ListView row. A RichListRowManager supplies the
 * row count, the number of items per row, and the sizes, padding and spacing. getCount reports 0
 * until a manager is registered and initialised, so registerRowManager must come before rows are
 * shown. getView builds a FrameLayout row once, with one inflated item view per slot placed by
 * left margin. It then binds each slot to its data item through view2Holder and bindView.
 */
package android.taobao.datalogic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 自定义ListAdapter。需要和RichListRowManager配合使用。
 */
public abstract class ExpandableListAdapter extends ListBaseAdapter {
	private RichListRowManager rowManager;
	private Context context;

	public ExpandableListAdapter(Context context, int resource) {
		super(context, resource);
		setContext(context);
	}

	public ExpandableListAdapter(Context context, int resource, List dataToAdd) {
		super(context, resource, dataToAdd);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		if (rowManager == null || !rowManager.isInited()) {
			return 0;
		} else {
			// getListRowCount turns the superclass's raw item count into a row count.
			return rowManager.getListRowCount(super.getCount());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view;
		if (convertView == null) {
			view = new FrameLayout(context);
			view.setPadding(rowManager.getRealRowPadding(), 0, rowManager
					.getRealRowPadding(), 0);
			for (int i = 0; i < rowManager.getListItemCountOfRow(); i++) {
				View row = mInflater.inflate(mResource, null, false);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						rowManager.getRealItemWidth(), rowManager
								.getItemHeight());
				param.gravity = Gravity.LEFT;
				// Slot i starts after i widths plus i spacings; with width 100 and spacing 10,
				// slot 2 gets leftMargin 220.
				param.leftMargin = rowManager.getRealItemWidth() * i
						+ rowManager.getColumnSpacing() * i;

				row.setLayoutParams(param);
				ViewHolder holder = view2Holder(row);
				row.setTag(holder);
				view.addView(row);

				// Each new slot's holder is also added to the inherited holders list.
				holders.add(holder);
			}

			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, rowManager
							.getItemHeight()));
		} else {
			view = (ViewGroup) convertView;
		}

		// set view content
		int basePos = rowManager.getRawPosition(position);
		// basePos starts at the raw index of the row's first item and advances once per slot, on
		// the skip path too, so slot i shows item basePos + i; slots past the end of mData are set
		// to GONE.
		for (int i = 0; i < rowManager.getListItemCountOfRow(); i++) {
			View itemView = view.getChildAt(i);
			if (basePos < mData.size()) {
				ViewHolder holder = (ViewHolder) itemView.getTag();
				ListItem item = (ListItem) (mData.get(basePos));

				/*
				 * 刷新listview时，如果有view view本身已显示内容 不必重新刷新显示内容。
				 */
				if (holder.bindedDo == item && (!item.isValid())) {
					// Reached when the holder already holds this item and item.isValid() is false;
					// binding is skipped and only visibility is restored.
					basePos++;
					itemView.setVisibility(View.VISIBLE);
					continue;
				} else {
					holder.bindedDo = item;
				}

				itemView.setVisibility(View.VISIBLE);
				bindView(holder, item);
			} else {
				itemView.setVisibility(View.GONE);
			}

			basePos++;
		}

		return view;
	}

	public void registerRowManager(RichListRowManager rowManager) {
		this.rowManager = rowManager;
	}
}
