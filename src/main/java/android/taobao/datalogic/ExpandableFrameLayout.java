/*
 * A FrameLayout that paints a selection rectangle beneath its children while the press flag is
 * set. dispatchDraw paints the rectangle before the children, so they render on top of it.
 */
package android.taobao.datalogic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableFrameLayout extends FrameLayout{
	private Rect mSellectRect;
	private Paint mPaint;
	private boolean isActionDown = false;
	
	public ExpandableFrameLayout(Context context) {
		super(context);
	}
	
	public ExpandableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		updateSellectRect(canvas);
		super.dispatchDraw(canvas);
	}

	/**
	 * This does not invalidate, so the change appears on the next redraw. setSelector and
	 * setSellectedRect must both have been called before a draw with the flag true.
	 */
	public void setActionDown(boolean b){
		isActionDown = b;
	}
	public void setSelector(int color){
		mPaint = new Paint();
		mPaint.setColor(color);
	}
	
	public void setSellectedRect(Rect rect) {
		mSellectRect = rect;
		invalidate();
	}
	
	public void updateSellectRect(Canvas canvas) {
		if(isActionDown ){
			canvas.drawRect(mSellectRect, mPaint);
		}
	}

}
