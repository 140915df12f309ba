/*
 * Sends an unfollow request (type 2) for one user on the calling thread. Only on success does it
 * post message 2 to the activity's handler, with the list index in arg1.
 */
package com.taobao.shopstreet;

import android.os.Message;

import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.FollowActionRequest;

class UnfollowUserTask implements Runnable
{
	final FollowsAndFansActivity activity;
	final String userId;
	final int index;
	
	UnfollowUserTask(FollowsAndFansActivity activity, String userId, int index) {
		this.activity = activity;
		this.userId = userId;
		this.index = index;
	}

	@Override
	public void run() {
		FollowActionRequest request = new FollowActionRequest();
		request.setSidRequired(true);
		request.setTokenRequired(true);
		request.setType(2);
		request.setFollowUserId(userId);
		ApiClient client = new ApiClient(ShopStreetApp.instance, null, request);
		ApiResult2 result = client.send((byte[])null);

		// A null or failed result posts nothing. Follow and unfollow share message code 2, so the
		// message alone does not show which action succeeded.
		if(result != null && result.isSuccess())
		{
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = index;
			activity.handler.sendMessage(msg);
		}
	}
}
