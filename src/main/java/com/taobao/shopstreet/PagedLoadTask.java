/*
 * Loads one page for a ListDataCache. With no network it sends 0; otherwise it calls
 * owner.fetchPage. If albums came back, it appends them to owner.pages, stores the page totals and
 * hands the page to owner.sendPage; with no albums it sends 2.
 */
package com.taobao.shopstreet;

import android.os.Handler;
import android.taobao.util.NetWork;

import com.taobao.shopstreet.connectorhelper.AlbumItemsResponse;

class PagedLoadTask implements Runnable {
    final int page;
    final Handler handler;
    final ListDataCache owner;

    PagedLoadTask(ListDataCache owner, int page, Handler handler) {
        this.owner = owner;
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!NetWork.isNetworkAvailable(ShopStreetApp.instance)) {
            handler.sendEmptyMessage(0);
            return;
        }
        AlbumItemsResponse response = owner.fetchPage(page);
        if (response.albums != null) {
            // 刷新全部数据
            if (owner.allLoaded) {
                // With allLoaded set, earlier pages are dropped, leaving only this one.
                owner.pages.clear();
            }
            owner.pages.add(response.albums);
            owner.maxPage = response.totalPage;
            owner.totalPages = response.totalNum;
            owner.sendPage(handler, page);
        } else { handler.sendEmptyMessage(2); }
    }
}
