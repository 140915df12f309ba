package com.taobao.shopstreet.widget;

class AlbumScrollListener implements com.handmark.pulltorefresh.library.ScrollCallback {
	final AlbumList owner;

	AlbumScrollListener(AlbumList owner) {
		this.owner=owner;
	}

	/**
	 * Finds how many section offsets lie at or above y, and queues image loads only when that
	 * count changes.
	 */
	@Override
	public void onScrollChanged(int x, int y, int oldX, int oldY) {
		int lastY = y;
		int toY = oldY;
		boolean isScrollDown = lastY < toY;// 下移true，上移false
		
		int index = 0;
		// Offsets must be ascending; the scan stops at the first offset greater than y.
		for (int offset : owner.offsets) {
			if (lastY >= offset) {
				index++;
				continue;
			} else {
				break;
			}
		}
		// after scroll, the index of items is not changed, just return
		if (index == owner.currentIndex) {
			return;
		} else {
			owner.currentIndex = index;
		}
		
		// visible ones before the invisible top has higher priority to be
		// loaded,
		// so change the positive sequence to reverse sequence
		if (isScrollDown) {
			owner.addToQueue(owner.currentIndex, true);
			int right = owner.currentIndex - 1;
			owner.addToQueue(right, true);
		} else {
			owner.addToQueue(owner.currentIndex, false);
			int left = owner.currentIndex + 1;
			owner.addToQueue(left, false);
		}
	}
}
