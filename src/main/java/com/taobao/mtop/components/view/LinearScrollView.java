package com.taobao.mtop.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * LinearScrollView is a ScrollView which contains a vertical LinearLayout.
 * Views can be added to the end of the sub LinearLayout by addLstView,
 * and to its head by addPreView, and removed again by removeLstView and removePreView.
 *
 */

public class LinearScrollView extends ScrollView {
	

	
	/**
	 * The sub layout owns every child; all add and remove calls below go to it, never to the
	 * ScrollView itself, which may hold only one child.
	 */
	private LinearLayout layout;
	/**
	 * Sentinel meaning no pending scroll; onLayout applies ScrollY once and then resets it to this
	 * value.
	 */
	private final int INVALIDATE_SCROLLY = -1;
	/**
	 * Pending scroll offset for the next onLayout. It starts at 0, so the first layout scrolls to
	 * the top.
	 */
	private int ScrollY =0;
	/**
	 * True while the view rests at the top or bottom; it keeps onReachEndChanged from firing again
	 * on every scroll event at the same end.
	 */
	private boolean reachend = false;
	private ScrollStateListener listener;
	private View toShow;
	
	/**
	 * Create LinearScrollView instance by Contructor with Context
	 * @param context Application's Context
	 */	
	
	public LinearScrollView(Context context) {
		super(context);
		init(context);
		
	}
	/**
	 * Create LinearScrollView instance by Contructor with Context and AttributeSet
	 * @param context Application's Context
	 * @param attrs 	  XML file's attributeSet
	 */
	
	public LinearScrollView(Context context,AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	/**
	 * Create LinearScrollView instance by Contructor with Context, AttributeSet, and defaultStyle
	 * @param context Application's Context
	 * @param attrs 	  XML file's attributeSet
	 * @param defStyle    Default style
	 */
	
	public LinearScrollView(Context context,AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		init(context);
	}
	
	
	/**
	 * Aquire view's measured size(width,height) as an int array;
	 * If View's measured width and height are not equal to 0, method returns them;
	 * If LayoutParam is not set, set param to layout wrap_content, wrap_content; 
	 * Measure and get the view's height and width
	 * 
	 * @param view a view to aquire height and width of
	 * @return Width and height as array of int
	 */
	
	private int[] getChildRect(View view)
	{
		// Index 0 holds width and index 1 holds height.
		int[] Rect = new int[2];
		Rect[0] = view.getMeasuredWidth();
		Rect[1] = view.getMeasuredHeight();
		// A view not yet laid out reports 0, so it is measured here, before the height is needed
		// to shift the scroll position.
		if (Rect[0] == 0 || Rect[1] == 0)
			{
			if (view.getLayoutParams()==null)
				view.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			// UNSPECIFIED lets the view take its natural size, with wrap_content applied when no
			// params were set.
			view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
			Rect[0] = view.getMeasuredWidth();
			Rect[1] = view.getMeasuredHeight();
			}

		return Rect;

	}

	
	/**
	 * LinearScrollView's Initing
	 * @param context Application context
	 */

	
	private void init(Context context){
		layout = new LinearLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// super.addView is used because the sub layout must be the ScrollView's single direct
		// child.
		super.addView(layout);
	}
	
	/**
	 * Add View to LinearScrollView's sub LinearLayout as last View child
	 * @param view View to add to view
	 */
	
	public void addLstView(View view){
		layout.addView(view, layout.getChildCount());
		layout.requestLayout();
		return;
	}
	
	/**
	 * Add View to LinearScrollView's sub LinearLayout as first View child
	 * @param view View to add to view
	 */

	
	public void addPreView(View view){
		// The height is read before the view is added, while the current scroll position is still
		// valid.
		int[] Lparam = new int[2];
		Lparam= getChildRect(view);
		int cury = getScrollY();
		// The view stays hidden until onLayout has applied the compensating scroll, so the content
		// does not visibly jump.
		view.setVisibility(View.INVISIBLE);
		toShow = view;
		layout.addView(view, 0);
		// Example: at scrollY 200, a 150 px header gives 350, which keeps the same content on
		// screen after the insert.
		ScrollY = cury +Lparam[1];
		layout.requestLayout();		
		
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		// The pending scroll runs after super.onLayout, because only then does the scroll range
		// include the new child.
		invalidate();
		this.computeScroll();	
		if (ScrollY != INVALIDATE_SCROLLY)
		{
			this.scrollTo(0, ScrollY);
			ScrollY = INVALIDATE_SCROLLY;
		}
		if (toShow != null){
			toShow.setVisibility(VISIBLE);
			toShow = null;
		}

	}

	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt){
		// Bottom is reached when the viewport height plus the offset equals the scroll range; top
		// is reached at offset 0. The listener fires only on entering an end.
		if (!reachend&& (getHeight()+t  == computeVerticalScrollRange() || t == 0)){
			reachend =( getHeight()+t  == computeVerticalScrollRange() || t == 0);
			// Passes true for the bottom and false for the top.
			if (listener !=null) listener.onReachEndChanged(getHeight()+t  == computeVerticalScrollRange());
		}
		
		// Leaving both ends clears the flag, so the next arrival notifies again.
		if (!reachend || (getHeight()+t  != computeVerticalScrollRange() && t != 0)){ reachend= false;}

		super.onScrollChanged(l, t, oldl, oldt);

		
	}
	
	/**
	 * Remove all view in layout
	 */
	@Override
	public void removeAllViews(){
		layout.removeAllViews();
		layout.requestLayout();
	}
	
	/**
	 * Remove last View in layout
	 * against to addLstView
	 */
	
	public void removeLstView(){
		// Throws on an empty layout, because index -1 is out of range.
		layout.removeViewAt(layout.getChildCount() -1);
		layout.requestLayout();
	}
	
	/**
	 * Remove first View in layout
	 * against to addPreView
	 */
	
	public void removePreView(){
		int[] Lparam = new int[2];
		// The layout must not be empty here; getChildAt(0) would return null and getChildRect
		// would then fail.
		View view = layout.getChildAt(0);
		Lparam= getChildRect(view);	
		int cury = getScrollY();
		layout.removeViewAt(0);
		// Clamped at 0. Example: at scrollY 100, removing a 150 px header gives -50, which becomes
		// 0.
		ScrollY = cury - Lparam[1]>0 ? cury - Lparam[1]: 0;
		layout.requestLayout();
	}
	
	/**
	 * Remove the given View from layout
	 * @param view the view to be removed
	 */
	
	public void removeView(View view){
		layout.removeView(view);
		layout.requestLayout();
	}
	
	
	/**
	 * Remove View at a specified position in layout
	 * @param index The position to be removed
	 */	
	
	public void removeViewAt(int index){
		layout.removeViewAt(index);
		layout.requestLayout();
	}
	
	
	
	/**
	 * Scroll this View to Position (x, y), unless an end has been reached and y is at the top or the bottom
	 * @param x 	X param to scroll LinearScrollView
	 * @param y		Y param to scroll LinearScrollView 
	 */
	
	
	@Override
	public  void scrollTo(int x, int y) {
		// While an end flag is set, scrolls that land exactly on the top or bottom are ignored,
		// including the pending scroll from onLayout.
		if ( reachend && (getHeight()+y  == computeVerticalScrollRange() || y == 0)){}
		else{
			super.scrollTo(x, y);
		}
	}
	
	/**
	 * Set a call back ScrollStateListener to LinearScrollView
	 * @param listener a ScrollStateListener defined outside
	 */
	
	public void setScrollStateListener(ScrollStateListener listener)
	{
		this.listener = listener;
	}
	

}
