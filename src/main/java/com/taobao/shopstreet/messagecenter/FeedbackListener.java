/*
 * Opens FrontItemDetailActivity for one fixed item and its owner, passed as the iid and uid
 * extras. Feedback therefore goes through that item's own page.
 */
package com.taobao.shopstreet.messagecenter;

import android.content.Intent;
import android.view.View;

import com.taobao.shopstreet.FrontItemDetailActivity;

/** Feedback is given as comments on the app's own feedback item. */
class FeedbackListener implements View.OnClickListener {
  final MessageCenterSettingsActivity activity;

  FeedbackListener(MessageCenterSettingsActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    Intent intent = new Intent(activity, FrontItemDetailActivity.class);
    intent.putExtra("iid", "17652043");
    intent.putExtra("uid", "889620072");
    activity.startActivity(intent);
  }
}
