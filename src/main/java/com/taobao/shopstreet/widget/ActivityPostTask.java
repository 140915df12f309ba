/*
 * Builds a publish-comment request for the activity shown in an ActivityView from that view's
 * current fields, sends it through ApiClient, and posts the result to the view's uiHandler. The
 * view must have activityInfo, commentEdit, the reply ids and uiHandler set before run is called.
 */
package com.taobao.shopstreet.widget;

import android.os.Message;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.PublishCommentRequest;

/**
 * <p/>
 * class:ActivityPostTask:
 *
 * 发送话题评论
 */

class ActivityPostTask implements Runnable {
    final ActivityView view;

    ActivityPostTask(ActivityView activityView) {
        view = activityView;
    }

    @Override
    public void run() {
        PublishCommentRequest request = new PublishCommentRequest();
        request.setActivityId(Long.toString(view.activityInfo.activityId));
        request.setContent(view.commentEdit.getText().toString().trim());
        // Both reply ids must be positive to send a reply (type 2) that carries the parent user
        // and comment ids; otherwise it is sent as a plain comment (type 1).
        if (view.replyToId > 0 && view.replyToUid > 0) {
            request.setType(2);
            request.setParentUserId(Long.toString(view.replyToUid));
            request.setCommentId(Long.toString(view.replyToId));
        } else {
            request.setType(1);
        }
        request.setSidRequired(true);
        request.setTokenRequired(true);
        ApiResult2 resutl = new ApiClient(ShopStreetApp.instance, null, request).send((byte[]) null);
        // The ApiResult2 goes out unchanged as the message object under what 13, which is how the
        // handler tells this result apart.
        Message msg = view.uiHandler.obtainMessage();
        msg.what = 13;
        msg.obj = resutl;
        view.uiHandler.sendMessage(msg);
    }
}
