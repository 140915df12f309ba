/*
 * Closes the settings screen it was built for when clicked. It holds no other state.
 */
package com.taobao.shopstreet.messagecenter;

import android.view.View;

/** The settings screen's back button. */
class SettingsBackListener implements View.OnClickListener {
  final MessageCenterSettingsActivity activity;

  SettingsBackListener(MessageCenterSettingsActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.finish();
  }
}
