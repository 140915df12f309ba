/*
 * Tracks which band of an ItemList's scrollPositions the scroll offset sits in. When the band
 * changes, it asks the list to refresh and show or hide place images next to the new band.
 */
package com.taobao.shopstreet.widget;

import com.handmark.pulltorefresh.library.ScrollCallback;

import java.util.Iterator;

/**
 * <p/>
 * class:ItemListScrollListener:
 *
 */

class ItemListScrollListener implements ScrollCallback {
    final ItemList list;

    ItemListScrollListener(ItemList itemList) {
        list = itemList;
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        boolean scrollUp = (scrollY < oldScrollY);

        // 统计当前滚动位置已越过的位置数，遇到第一个未越过的位置即停止
        int newPendingCount = 0;
        Iterator<Integer> iterator = list.scrollPositions.iterator();
        // The loop stops at the first position above scrollY, so the count is a band index only if
        // scrollPositions is ascending. Example: positions 100, 300, 500 and scrollY 350 give a
        // count of 2.
        while (iterator.hasNext() && scrollY >= iterator.next()) {
            newPendingCount++;
        }

        //如果当前所在的位置区段改变了，则更新图片并切换相邻图片的显示状态
        if (newPendingCount != list.pendingCount) {
            list.pendingCount = newPendingCount;
            // If scrollY went down, the images two bands ahead are refreshed and bands
            // pendingCount and pendingCount-1 are shown. If it went up or stayed, pendingCount-2
            // is refreshed and bands pendingCount and pendingCount+1 are hidden.
            if(scrollUp) {
                list.updateComingPlaceImages(list.pendingCount + 2);
                list.setComingPlaceImageVisibility(list.pendingCount, true);
                list.setComingPlaceImageVisibility(list.pendingCount - 1, true);
            } else {
                list.updateComingPlaceImages(list.pendingCount - 2);
                list.setComingPlaceImageVisibility(list.pendingCount, false);
                list.setComingPlaceImageVisibility(list.pendingCount + 1, false);
            }
        }
    }

}
