/*
 * Background task started by ShopTokenManager.fetchTokenAsync. It builds its own connector,
 * requests a token that needs a session id, and on success stores it under token_shop_street and
 * in ShopTokenManager's cache.
 */
package com.taobao.shopstreet.c;

import android.taobao.connector.ApiConnector;

import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.GetTokenRequest;
import com.taobao.shopstreet.connectorhelper.GetTokenResult;

final class TokenFetchTask implements Runnable {
	@Override
	public void run() {
		GetTokenRequest request = new GetTokenRequest();
		request.setSidRequired(true);
		ApiConnector conn = new ApiConnector(ShopStreetApp.instance, null, request, null);
		GetTokenResult result = (GetTokenResult)conn.syncConnect(null);
		if (result.isSuccess()) {
			Prefs prefs = Prefs.getInstance();
			prefs.putString("token_shop_street", result.token);
			ShopTokenManager.cachedToken = result.token;
		}
	}
}
