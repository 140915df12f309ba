/*
 * Draws a column of adapter views by laying them out in an off-screen LinearLayout (itemsLayout)
 * and painting it translated, so the current item sits in the middle shifted by scrollOffset.
 * WheelScroller, through WheelScrollCallback, turns drags and flings into scrollBy calls. scrollBy
 * moves currentItem whenever the shift passes half an item, so scrollOffset stays within about
 * half an item. Each onDraw rebuilds itemsLayout around currentItem through ViewRecycler, keeping
 * firstItem as the index of its first child. WheelDataObserver stays registered on the adapter
 * while it is set.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.taobao.shopstreet.adapter.ObservableViewAdapter;

import java.util.ArrayList;

/**
 * Vertical wheel of items from an ObservableViewAdapter: dragging or flinging turns it, it settles
 * on the item nearest the centre (the current item), and a tap on another item reports a click.
 */
public class WheelView extends View {
	/**
	 * Sets the fallback item height (the view's height divided by this) and, in buildItems, how
	 * many views surround the current one.
	 */
	private static final int VISIBLE_ITEMS = 4;

	/**
	 * Package-private and set outside this file; onTouchEvent reads it to tell a tap from the end
	 * of a drag.
	 */
	boolean isScrolling;
	/** Pixels the items are shifted from the current item's centred place; positive is downwards. */
	int scrollOffset;
	WheelScroller scroller;

	private ObservableViewAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private LinearLayout itemsLayout;
	/** Item index of itemsLayout's first child. */
	private int firstItem;
	private ViewRecycler recycler = new ViewRecycler(this);
	private WheelDataObserver dataObserver = new WheelDataObserver(this);
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private ArrayList<OnWheelClickListener> clickingListeners = new ArrayList<OnWheelClickListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new WheelScroller(context, new WheelScrollCallback(this));
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public ObservableViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(ObservableViewAdapter adapter) {
		// The old adapter is unregistered so its changes no longer reach this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerObserver(dataObserver);
		}
		// A new adapter invalidates every view built from the old one, so all are dropped.
		updateItems(true);
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		// Cyclic or not changes which views the ends need, so the views shown are recycled and
		// rebuilt.
		updateItems(false);
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.setInterpolator(interpolator);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items is wrapped on a cyclic wheel and ignored on another.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Java's % can be negative, hence the added count: with 5 items, -1 becomes 4 and 7
			// becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// A jump lands centred; scrollBy writes its remainder back after this call.
			scrollOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	/**
	 * Turns the wheel to the item, smoothly when animated; on a cyclic wheel the index may lie
	 * outside the items.
	 */
	public void scrollToItem(int index, boolean animated) {
		if (getItemsCount() == 0) {
			return;
		}
		if (animated) {
			// The distance is the item gap in pixels plus the present shift, e.g. from item 2 to 5
			// with 60 px items and a 10 px shift: 3 * 60 + 10 = 190.
			scroller.startScroll((index - currentItem) * getItemHeight() + scrollOffset, 0);
		} else {
			setCurrentItem(index);
		}
	}

	void onScrollStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	void onScrollEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * Shifts the items; once the shift passes half an item the item that came to the centre
	 * becomes the current one.
	 */
	void scrollBy(int offset) {
		scrollOffset += offset;
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		// With no items the shift is kept, but there is nothing to move to.
		if (count == 0) {
			return;
		}
		// Rounds the shift to the nearest item, truncating toward zero: with 60 px items, 35 gives
		// (35 + 30) / 60 = 1, 25 gives 0 and -35 gives -1.
		int passed = (scrollOffset + (scrollOffset > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
		int item = currentItem - passed;
		if (!cyclic) {
			// past an end the wheel goes no further than its first or last item
			item = Math.max(0, Math.min(count - 1, item));
			// passed is recomputed from the clamped item, so at item 0 a shift of 35 gives passed
			// 0 and rest 35: the overshoot stays and is drawn.
			passed = currentItem - item;
		}
		// Example: shift 35, item height 60, passed 1 leaves rest -25, i.e. the new item is 25 px
		// off centre the other way.
		int rest = scrollOffset - passed * itemHeight;
		if (passed != 0) {
			// setCurrentItem zeroes scrollOffset, so rest is computed before this call and written
			// back after it.
			setCurrentItem(item);
		}
		scrollOffset = rest;
		invalidate();
	}

	/**
	 * Puts the adapter's views on the items layout again: all of them anew when invalidate is
	 * true, else the ones shown go to the recycler and are bound again on the next draw.
	 */
	void updateItems(boolean invalidate) {
		if (invalidate) {
			recycler.clear();
			itemsLayout.removeAllViews();
			scrollOffset = 0;
		} else {
			// A filter that accepts nothing sends every shown view to the recycler; firstItem
			// takes the value the recycler returns.
			firstItem = recycler.recycleOutOfRange(itemsLayout, firstItem, new PositionFilter() {
				public boolean accept(int index) {
					return false;
				}
			});
		}
		invalidate();
	}

	private int getItemHeight() {
		// The first child's measured height is used once it has one; before that the view's height
		// over four stands in, e.g. 240 px gives 60, and never less than 1.
		if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			return itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	private View getItemView(int index) {
		int count = getItemsCount();
		// Indexes past the ends of a non-cyclic wheel get filler views instead of adapter items,
		// so blank space shows past the first and last item.
		if (count > 0 && (cyclic || (index >= 0 && index < count))) {
			index = ((index % count) + count) % count;
			return viewAdapter.getView(index, recycler.getScrapView(), itemsLayout);
		}
		// The adapter's filler view is used when it gives one; otherwise a plain view of item
		// height keeps the spacing.
		View empty = viewAdapter.getDropDownView(recycler.getTempView(), itemsLayout);
		if (empty == null) {
			empty = new View(getContext());
			empty.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
		}
		return empty;
	}

	/**
	 * Keeps on the items layout the views of the items that can show: the current one, half the
	 * wheel's items each side, and one more on the side the shift uncovers.
	 */
	private void buildItems() {
		// half is 3, so with currentItem 10 and no shift the layout holds items 7 to 13; a
		// positive shift adds item 6, a negative one item 14.
		int half = VISIBLE_ITEMS / 2 + 1;
		final int first = currentItem - half - (scrollOffset > 0 ? 1 : 0);
		final int last = currentItem + half + (scrollOffset < 0 ? 1 : 0);
		// Views outside first..last go to the recycler, and firstItem becomes the index of what
		// stays at the top.
		firstItem = recycler.recycleOutOfRange(itemsLayout, firstItem, new PositionFilter() {
			public boolean accept(int index) {
				return index >= first && index <= last;
			}
		});
		// With nothing left on the layout, filling starts fresh from first.
		if (itemsLayout.getChildCount() == 0) {
			firstItem = first;
		}
		// Missing items above are inserted at the top, one by one down to first, moving firstItem
		// with them.
		for (int i = firstItem - 1; i >= first; i--) {
			itemsLayout.addView(getItemView(i), 0);
			firstItem = i;
		}
		// Missing items below are appended after the last child, up to last.
		for (int i = firstItem + itemsLayout.getChildCount(); i <= last; i++) {
			itemsLayout.addView(getItemView(i));
		}
		// itemsLayout is never added as a child of this view, so it is measured and laid out here
		// by hand before it can be drawn.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		buildItems();
		int itemHeight = getItemHeight();
		// Example: height 240, items 60 px, currentItem 10, firstItem 7, no shift: (240 - 60) / 2
		// - 3 * 60 = -90, so item 10 starts at -90 + 180 = 90, centred.
		int top = (getHeight() - itemHeight) / 2 - (currentItem - firstItem) * itemHeight + scrollOffset;
		canvas.save();
		canvas.translate(0, top);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed but ignored while disabled or empty, so they do not fall through to
		// views behind.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Once the finger moves, the parent is told not to intercept, so an enclosing scroll
			// view cannot take the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && !isScrolling) {
			int itemHeight = getItemHeight();
			// The tap's distance from the centre, with the shift taken out; e.g. 70 px below
			// centre with 60 px items rounds to (70 + 30) / 60 = 1, the next item.
			int distance = (int) event.getY() - getHeight() / 2 - scrollOffset;
			int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
			// A tap on the centre item (items 0) is not reported, nor one past the ends of a
			// non-cyclic wheel.
			if (items != 0 && (cyclic || (currentItem + items >= 0 && currentItem + items < getItemsCount()))) {
				for (OnWheelClickListener listener : clickingListeners) {
					listener.onItemClicked(this, currentItem + items);
				}
			}
		}
		// Every event, the tap's up included, still goes to the scroller, so it can settle the
		// wheel.
		return scroller.onTouchEvent(event);
	}
}
