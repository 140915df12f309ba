/*
 * Horizontal scroll view that tells an attached DetailPager whether a touch gesture is under way
 * on it. It raises the flag on down and move, clears it when the gesture ends, and leaves the
 * scrolling itself to the superclass.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class PicShowScroll extends HorizontalScrollView
{
	private DetailPager detailPager;

	public PicShowScroll(Context context)
	{
		super(context);
	}

	public PicShowScroll(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (detailPager != null)
				detailPager.setTouchedOnPicShow(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Also raises the flag for a gesture whose ACTION_DOWN never reached this method.
			if (detailPager != null && !detailPager.isTouchedOnPicShow())
				detailPager.setTouchedOnPicShow(true);
			break;
		// Cleared on ACTION_UP or ACTION_CANCEL once the gesture ends.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (detailPager != null)
				detailPager.setTouchedOnPicShow(false);
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Without a pager, every branch skips the notification and the view scrolls normally.
	 */
	public void setmDetailPager(DetailPager detailPager)
	{
		this.detailPager = detailPager;
	}
}
