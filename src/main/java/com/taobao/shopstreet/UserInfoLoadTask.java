package com.taobao.shopstreet;

import android.os.Message;

import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.FollowActionRequest;

/**
 * Toggles following: sends type 2 when already following, otherwise type 1; result posted as
 * message 11.
 */
class UserInfoLoadTask implements Runnable {
    final UserPersonalActivity activity;

    UserInfoLoadTask(UserPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FollowActionRequest followActionRequest = new FollowActionRequest();
        followActionRequest.setFollowUserId(activity.userId);
        // The choice is based on the cached profile state at the moment this task runs; without
        // a loaded profile it follows.
        followActionRequest.setType(activity.profile != null && activity.profile.ifAtten ? 2 : 1);
        followActionRequest.setSidRequired(true);
        followActionRequest.setTokenRequired(true);
        ApiResult2 result = new ApiClient(ShopStreetApp.instance, null, followActionRequest).send(null);
        Message message = activity.uiHandler.obtainMessage();
        message.what = 11;
        message.obj = result;
        activity.uiHandler.sendMessage(message);
    }
}
