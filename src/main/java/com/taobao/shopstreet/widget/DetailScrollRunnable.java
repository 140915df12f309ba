package com.taobao.shopstreet.widget;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * A Runnable that will animate a Detail smooth Scrolling to a certain position.
 */
public class DetailScrollRunnable implements Runnable {

	final DetailScroll scroll;
	private final int endY;
	private final int startY;
	private final Handler handler;

	private boolean running = true;

	/**
	 * -1 marks that the first run has not happened yet; that run records the start time without
	 * scrolling.
	 */
	private long startTime = -1;
	private int position = -1;

	private final Interpolator interpolator;

	public DetailScrollRunnable(DetailScroll scroll, Handler handler, int startY, int endY) {
		this.scroll=scroll;
		this.handler = handler;
		this.startY = startY;
		this.endY = endY;

		interpolator = new AccelerateDecelerateInterpolator();
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		/**
		 * Only set startTime if this is the first time we're starting, else
		 * actually calculate the Y delta
		 */
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		} else {
			/**
			 * The elapsed time is calculated in long, scaled to the range
			 * 0..1000 over 300ms
			 */
			long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / 300;
			normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

			// The interpolated share of the full distance is rounded to whole pixels; at time 1000
			// the position equals endY.
			final int deltaY = Math.round((startY - endY) * interpolator.getInterpolation(normalizedTime / 1000f));
			this.position = startY - deltaY;
			scroll.scrollTo(0, position);
		}

		// If we're not at the target Y, keep going...
		if (running && endY != position) {
			// About 60 frames per second; stops once endY is reached or stop() has been called.
			handler.postDelayed(this, 16);
		}
	}
}
