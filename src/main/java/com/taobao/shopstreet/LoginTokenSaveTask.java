/*
 * Registers the device's Android ID as a token through the API on the calling thread. On success
 * it stores the current date under the current user's "<userId>_token" preference key.
 */
package com.taobao.shopstreet;

import android.taobao.util.PhoneInfo;

import com.taobao.shopstreet.connectorhelper.ActiveTokenConnectorHelper;
import com.taobao.shopstreet.connectorhelper.StatusResult;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;

class LoginTokenSaveTask implements Runnable
{
	final LoginActivity activity;
	
	LoginTokenSaveTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ActiveTokenConnectorHelper helper = new ActiveTokenConnectorHelper();
		helper.setToken(PhoneInfo.getAndroidId(ShopStreetApp.instance));
		helper.setSidRequired(true);
		StatusResult result = (StatusResult)new ApiClient(ShopStreetApp.instance, null, helper).send((byte[])null);
		if(result != null && result.isSuccess())
			{
				// Only the day is kept, with a two-digit year; a failed or null result stores
				// nothing.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
				Prefs.getInstance().putString(UserSession.getUserId() + "_token", dateFormat.format(new Date()));
			}
	}
}
