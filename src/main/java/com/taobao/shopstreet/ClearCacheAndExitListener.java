/*
 * On a dialog click, recycles every bitmap in ImagePool, clears the DNS cache and destroys the
 * ApiRequestMgr instance. It then finishes the activity, so the shared caches are released before
 * it closes.
 */
package com.taobao.shopstreet;

import android.content.DialogInterface;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.DNSResolver;

import com.taobao.tao.imagepool.ImagePool;

class ClearCacheAndExitListener implements DialogInterface.OnClickListener {
    final ShopStreetActivity shopStreetActivity;

    ClearCacheAndExitListener(ShopStreetActivity shopStreetActivity) {
        this.shopStreetActivity = shopStreetActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ImagePool.instance().ForceBitmapRecycleAll();
        DNSResolver.cleanDNSCache();
        ApiRequestMgr.getInstance().destroy();
        shopStreetActivity.finish();
    }
}
