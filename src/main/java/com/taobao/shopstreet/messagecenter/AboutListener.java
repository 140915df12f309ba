/*
 * Opens the about screen on top of the settings screen it was built for. The settings stay open
 * beneath it.
 */
package com.taobao.shopstreet.messagecenter;

import android.content.Intent;
import android.view.View;

class AboutListener implements View.OnClickListener {
  final MessageCenterSettingsActivity activity;

  AboutListener(MessageCenterSettingsActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.startActivity(new Intent(activity, MessageCenterAboutActivity.class));
  }
}
