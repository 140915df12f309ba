/*
 * Background job that, with network, restarts MyDoubleTwelve's wish list at page 1 and then sends
 * message 11; without network it sends message 0.
 */
package com.taobao.shopstreet;

import android.taobao.util.NetWork;

class DoubleTwelveLoadTask implements Runnable{
	final MyDoubleTwelve activity;
	
	DoubleTwelveLoadTask(MyDoubleTwelve activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if(NetWork.isNetworkAvailable(ShopStreetApp.instance)){
			activity.pageIndex = 0;
			activity.loadWishListPage(activity.pageIndex+1);
			activity.handler.sendEmptyMessage(11);
		}else{
			activity.handler.sendEmptyMessage(0);
		}
	}
}
