/*
 * Sends an ActiveTokenConnectorHelper request through ApiClient, carrying the device's Android ID
 * and requiring a session id. On success it stores today's date in Prefs under the current user's
 * id followed by _token.
 */
package com.taobao.shopstreet;

import android.taobao.util.PhoneInfo;

import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.connectorhelper.ActiveTokenConnectorHelper;
import com.taobao.shopstreet.connectorhelper.StatusResult;

import java.text.SimpleDateFormat;
import java.util.Date;

class TokenFetchTask implements Runnable {
    final ShopStreetActivity shopStreetActivity;

    TokenFetchTask(ShopStreetActivity shopStreetActivity) {
        this.shopStreetActivity = shopStreetActivity;
    }

    @Override
    public void run() {
        ActiveTokenConnectorHelper activeToken = new ActiveTokenConnectorHelper();
        activeToken.setToken(PhoneInfo.getAndroidId(ShopStreetApp.instance));
        activeToken.setSidRequired(true);
        StatusResult activeTokenResult =
                (StatusResult) new ApiClient(ShopStreetApp.instance, null, activeToken).send(null);

        // A null or failed result stores nothing.
        if (activeTokenResult != null && activeTokenResult.isSuccess()) {
            //mark activation
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
            Prefs.getInstance().putString(UserSession.getUserId() + "_token", dateFormat.format(new Date()));
        }
    }
}
