/*
 * Registers the device: sends a RegisterTokenRequest through ApiClient with client type 1, the
 * Android ID as token and client version 1.1.1. On success it records device_registered as true in
 * Prefs.
 */
package com.taobao.shopstreet;

import android.taobao.util.PhoneInfo;

import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.connectorhelper.RegisterTokenRequest;
import com.taobao.shopstreet.connectorhelper.RegisterTokenResult;

class DeviceRegisterTask implements Runnable {
    final ShopStreetActivity shopStreetActivity;

    DeviceRegisterTask(ShopStreetActivity shopStreetActivity) {
        this.shopStreetActivity = shopStreetActivity;
    }

    @Override
    public void run() {
        RegisterTokenRequest registerTokenRequest = new RegisterTokenRequest();
        registerTokenRequest.setClientType(1);
        registerTokenRequest.setToken(PhoneInfo.getAndroidId(ShopStreetApp.instance));
        registerTokenRequest.setClientVersion("1.1.1");
        registerTokenRequest.setSidRequired(true);
        RegisterTokenResult registerTokenResult =
                (RegisterTokenResult) new ApiClient(ShopStreetApp.instance, null,
                        registerTokenRequest).send(null);
        // A null or failed result writes nothing, so the stored flag keeps its previous value.
        if (registerTokenResult != null && registerTokenResult.isSuccess()) {
            //register success! cache device status.
            Prefs.getInstance().putBooleanAndCommit("device_registered", true);
        }
    }
}
