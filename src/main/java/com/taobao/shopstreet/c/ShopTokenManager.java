/*
 * Keeps the shop token in a static cache backed by the preference key token_shop_street. getToken
 * fills the cache from preferences on first use. fetchToken requests a new token synchronously,
 * while fetchTokenAsync runs TokenFetchTask on a pool thread; both store a successful token in
 * preferences and in the cache.
 */
package com.taobao.shopstreet.c;

import android.taobao.connector.ApiConnector;
import android.taobao.threadpool2.ThreadPage;

import com.taobao.shopstreet.connectorhelper.GetTokenRequest;
import com.taobao.shopstreet.connectorhelper.GetTokenResult;

/** Token管理器
 *
 */
public class ShopTokenManager {
	/**
	 * Package-visible so that TokenFetchTask can update it; null means not yet loaded.
	 */
	static String cachedToken;
	
	/** 获取token，优先使用缓存
	 * @return token
	 */
	public static String getToken() {
		// If preferences hold no token either, the cache stays null and preferences are read again
		// on the next call.
		if (cachedToken == null) {
			Prefs prefs = Prefs.getInstance();
			cachedToken = prefs.getString("token_shop_street");
		}
		return cachedToken;
	}
	
	/** 同步获取一个Token并保存
	 * @param conn
	 * @return 获取的token，失败时为null
	 */
	public static String fetchToken(ApiConnector conn) {
		String token = null;
		
		GetTokenRequest request = new GetTokenRequest();
		request.setSidRequired(true);
		conn.setHelper(request);
		GetTokenResult result = (GetTokenResult)conn.syncConnect(null);
		// On failure nothing is stored and null is returned.
		if (result.isSuccess()) {
			Prefs prefs = Prefs.getInstance();
			prefs.putString("token_shop_street", result.token);
			cachedToken = result.token;
			token = result.token;
		}
		
		return token;
	}
	
	/** 在后台异步获取token
	 */
	public static void fetchTokenAsync() {
		ThreadPage threadPage = new ThreadPage(2);
		threadPage.setAutoDestory(true); 
	    threadPage.execute(new TokenFetchTask(), 2); 
	}
}
