/*
 * Opens LegalActivity with the URL extra pointing at the legal page bundled in the app's assets,
 * so no network is needed.
 */
package com.taobao.shopstreet.messagecenter;

import android.content.Intent;
import android.view.View;

import com.taobao.shopstreet.LegalActivity;

class CopyrightListener implements View.OnClickListener {
  final MessageCenterSettingsActivity activity;

  CopyrightListener(MessageCenterSettingsActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    Intent intent = new Intent(activity, LegalActivity.class);
    intent.putExtra("URL", "file:///android_asset/legal.html");
    activity.startActivity(intent);
  }
}
