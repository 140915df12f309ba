package com.taobao.shopstreet.fragment;

import com.taobao.shopstreet.connectorhelper.CheckEntranceConnectorHelper;
import com.taobao.shopstreet.connectorhelper.CheckEntranceResult;

class FrontPageLoadRunnable implements Runnable {

    private final FrontPageFragment frontPageFragment; 

    FrontPageLoadRunnable(FrontPageFragment frontPageFragment){
        this.frontPageFragment=frontPageFragment;
    }
	@Override
	public void run() {
		// Swaps the helper on the fragment's shared connector; if a home load runs at the same
		// time, both use the same connector.
		CheckEntranceConnectorHelper helper = new CheckEntranceConnectorHelper();
		frontPageFragment.connector.setHelper(helper);
		frontPageFragment.entranceData = (CheckEntranceResult) frontPageFragment.connector
				.send((byte[]) null);
		// Message 12 tells handleMessage to read entranceData on the handler thread.
		frontPageFragment.handler
				.sendEmptyMessage(12);
	}

}
