/*
 * Each click flips pushEnabled on the settings activity and passes the new value to PushReceiver.
 * It then restyles the switch so it shows that value.
 */
package com.taobao.shopstreet.messagecenter;

import android.view.View;

import com.taobao.shopstreet.PushReceiver;
import com.taobao.shopstreet.R;

/** Turns the push messages on or off: the service and the kept setting follow, the switch shows it. */
class PushSwitchListener implements View.OnClickListener {
  final MessageCenterSettingsActivity activity;

  PushSwitchListener(MessageCenterSettingsActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.pushEnabled = !activity.pushEnabled;
    PushReceiver.setPushEnabled(activity, activity.pushEnabled);
    if (activity.pushEnabled) {
      // When on, the icon sits at the right with the first background. When off, it moves to the
      // left with the second.
      activity.pushWidget.setBackgroundResource(R.drawable.setup_buttonbg1);
      activity.pushSwitcher.setCompoundDrawables(null, null, activity.pushIcon, null);
    } else {
      activity.pushWidget.setBackgroundResource(R.drawable.setup_buttonbg2);
      activity.pushSwitcher.setCompoundDrawables(activity.pushIcon, null, null, null);
    }
  }
}
