/*
 * Drives vertical wheel scrolling from touch events through a ScrollCallback. Drags go straight to
 * the callback, a fling runs the Scroller under ScrollHandler message 0, and when that ends or the
 * finger lifts without a fling, finishScroll asks for a settle and runs message 1, whose end fires
 * onScrollEnd. isScrolling makes onScrollStart and onScrollEnd fire once per scroll.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WheelScroller {
	Scroller scroller;
	int lastScrollY;
	ScrollCallback callback;
	private final int flingMessage = 0;
	private final int settleMessage = 1;
	private boolean isScrolling;
	private GestureDetector.SimpleOnGestureListener gestureListener = new ScrollGestureListener(this);
	private GestureDetector gestureDetector;
	private Context context;
	private float lastTouchY;
	
	public WheelScroller(Context context,ScrollCallback callback){
		this.gestureDetector = new GestureDetector(context,this.gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.callback = callback;
		this.context = context;
	}
	
	/**
	 * A field initializer, so it exists before the constructor body runs; a no-argument Handler
	 * binds to the constructing thread's Looper.
	 */
	Handler scrollHandler = new ScrollHandler(this);
	
	void startMessage(int message){
		clearMessages();
		scrollHandler.sendEmptyMessage(message);
	}
	
	private void clearMessages(){
		scrollHandler.removeMessages(this.flingMessage);
		scrollHandler.removeMessages(this.settleMessage);
	}
	
	/**
	 * onScrollSettle may call startScroll, which posts message 0; the next startMessage clears it
	 * and posts 1, so the settle animation runs as message 1.
	 */
	final void finishScroll(){
		callback.onScrollSettle();
		startMessage(this.settleMessage);
	}
	
	private void notifyScrollStart(){
		if(!isScrolling){
			isScrolling = true;
			callback.onScrollStart();
		}
	}
	
	public void stopScroll(){
		scroller.forceFinished(true);
	}
	
	public void startScroll(int distance, int duration){
		scroller.forceFinished(true);
		lastScrollY = 0;
		// Runs from 0 to distance, so the deltas sent sum to -distance.
		scroller.startScroll(0, 0, 0, distance, duration != 0 ? duration:800);
		startMessage(flingMessage);
		notifyScrollStart();
	}
	
	public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }
	
	public boolean onTouchEvent(MotionEvent event){
		int action = event.getAction();
		
		switch (action){
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scroller.forceFinished(true);
			clearMessages();
			break;
			
		case MotionEvent.ACTION_MOVE:
			int scrollY = (int) (event.getY() - lastTouchY);
			if(scrollY != 0){
				notifyScrollStart();
				callback.onScrollBy(scrollY);
				lastTouchY = event.getY();
			}
			break;
		}
		
		// A release the detector does not consume as a fling settles at once.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finishScroll();
        }
        return true;
	}
	
	void notifyScrollEnd(){
		if(isScrolling){
			callback.onScrollEnd();
			isScrolling = false;
		}
	}
	
}
