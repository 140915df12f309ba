/*
 * Sends a follow request (type 1) for one user on the calling thread. Only on success does it post
 * message 2 to the activity's handler, with the list index in arg1.
 */
package com.taobao.shopstreet;

import android.os.Message;

import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.FollowActionRequest;

class FollowUserTask implements Runnable
{
	final FollowsAndFansActivity activity;
	final String userId;
	final int index;
	
	FollowUserTask(FollowsAndFansActivity activity, String userId, int index) {
		this.activity = activity;
		this.userId = userId;
		this.index = index;
	}

	@Override
	public void run() {
		FollowActionRequest request = new FollowActionRequest();
		request.setSidRequired(true);
		request.setTokenRequired(true);
		request.setType(1);
		request.setFollowUserId(userId);
		ApiClient client = new ApiClient(ShopStreetApp.instance, null, request);
		ApiResult2 result = client.send((byte[])null);
		
		Message msg = new Message();
		// A null or failed result posts nothing, so the screen gets no signal of the failure.
		if(result != null && result.isSuccess())// follow succeeded
		{
			msg.what = 2;
			msg.arg1 = index;
			activity.handler.sendMessage(msg);
		}
	}
}
