/*
 * Loops over cache types 0, 1 and 2 on the shared ImagePool instance, then shows a notice. Nothing
 * is reloaded afterwards.
 */
package com.taobao.shopstreet.messagecenter;

import android.view.View;

import com.taobao.shopstreet.c.Toaster;
import com.taobao.tao.imagepool.ImagePool;

/** Empties the picture cache of every cache type the screens use (0-2), in memory and on disk. */
class ClearCacheListener implements View.OnClickListener {
  final MessageCenterSettingsActivity activity;

  ClearCacheListener(MessageCenterSettingsActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    for (int type = 0; type <= 2; type++) {
      ImagePool.instance().clearCache(type);
    }
    Toaster.showToast("缓存已清除");
  }
}
