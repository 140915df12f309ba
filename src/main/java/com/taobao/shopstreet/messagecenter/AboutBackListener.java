/*
 * Closes the about screen it was built for when clicked. It holds no other state.
 */
package com.taobao.shopstreet.messagecenter;

import android.view.View;

/** The about screen's back button. */
class AboutBackListener implements View.OnClickListener {
  final MessageCenterAboutActivity activity;

  AboutBackListener(MessageCenterAboutActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.finish();
  }
}
