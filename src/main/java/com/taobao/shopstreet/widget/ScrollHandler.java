/*
 * Handler loop that advances the owner's Scroller one step per message, passes the change since
 * the previous step to the callback, and reposts the same message until the scroller finishes.
 */
package com.taobao.shopstreet.widget;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
	final WheelScroller owner;

	ScrollHandler(WheelScroller scroller) {
		this.owner = scroller;
	}

	@Override
	public void handleMessage(Message message) {
		owner.scroller.computeScrollOffset();
		int currY = owner.scroller.getCurrY();
		// Previous minus current: if currY falls from 0 to -40, the callback gets +40.
		int offset = owner.lastScrollY - currY;
		owner.lastScrollY = currY;
		if (offset != 0) {
			owner.callback.onScrollBy(offset);
		}
		// Within a pixel of the target counts as done; the scroller is forced finished so the
		// message is not reposted.
		if (Math.abs(currY - owner.scroller.getFinalY()) < 1) {
			owner.scroller.getFinalY();
			owner.scroller.forceFinished(true);
		}
		if (!owner.scroller.isFinished() ) {
            owner.scrollHandler.sendEmptyMessage(message.what);
        } else if (message.what == 0) {
            // a finished fling settles; a finished settle ends the scroll
            owner.finishScroll();
        }else{
        	owner.notifyScrollEnd();
        }
	}
}
