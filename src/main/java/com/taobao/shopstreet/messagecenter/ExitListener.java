/*
 * Clears the saved login and drops the logged-in flag, then finishes the settings screen. The
 * session is gone before the screen closes.
 */
package com.taobao.shopstreet.messagecenter;

import android.view.View;

import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.c.UserSession;

/** Signs the user out, as the personal tab's logout does, and leaves the settings. */
class ExitListener implements View.OnClickListener {
  final MessageCenterSettingsActivity activity;

  ExitListener(MessageCenterSettingsActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    UserSession.clearLoginInfo();
    ShopStreetApp.loggedIn = false;
    com.taobao.statistic.e.a("");
    activity.finish();
  }
}
