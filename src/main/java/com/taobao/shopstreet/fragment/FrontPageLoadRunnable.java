/*
 * Sends a CheckEntranceConnectorHelper request through a new ApiClient, stores the result in the
 * fragment's entranceData and posts message 12. handleMessage turns that message into a toast or a
 * screen change. checkEntrance starts it on a ThreadPage pool.
 */
package com.taobao.shopstreet.fragment;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.CheckEntranceConnectorHelper;
import com.taobao.shopstreet.connectorhelper.CheckEntranceResult;

class FrontPageLoadRunnable implements Runnable {

    private final FrontPageFragment frontPageFragment; 

    FrontPageLoadRunnable(FrontPageFragment frontPageFragment){
        this.frontPageFragment=frontPageFragment;
    }
	@Override
	public void run() {
		// Its own client, so a home load running at the same time keeps its request.
		CheckEntranceConnectorHelper helper = new CheckEntranceConnectorHelper();
		frontPageFragment.entranceData = (CheckEntranceResult) new ApiClient(
				ShopStreetApp.instance, null, helper).send((byte[]) null);
		// Posted after entranceData is written so handleMessage sees the result; a null result
		// only dismisses the dialog.
		frontPageFragment.handler
				.sendEmptyMessage(12);
	}

}
