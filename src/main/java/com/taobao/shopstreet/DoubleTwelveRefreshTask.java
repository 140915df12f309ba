/*
 * Full refresh of MyDoubleTwelve, run as a Runnable: with network it loads home data, reloads wish
 * list page 1, sends message 11 and requests the entrance; otherwise it sends message 0.
 */
package com.taobao.shopstreet;

import android.taobao.util.NetWork;

class DoubleTwelveRefreshTask implements Runnable{
	final MyDoubleTwelve activity;
	
	DoubleTwelveRefreshTask(MyDoubleTwelve activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if(NetWork.isNetworkAvailable(ShopStreetApp.instance)){
			activity.requestHomeData();
			activity.pageIndex = 0;
			activity.loadWishListPage(activity.pageIndex+1);
			// Tags are fetched only when the freshly loaded page reports a totalCount of 0 or
			// less.
			if(activity.wishListData.totalCount <= 0)
			{
				activity.requestTags();
			}
			activity.handler.sendEmptyMessage(11);
			activity.requestEntrance();
		}else{
			activity.handler.sendEmptyMessage(0);
		}
	}

}
