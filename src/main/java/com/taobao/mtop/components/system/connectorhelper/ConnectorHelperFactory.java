/*
 * Builds the helper for a list request, passing the session and the paging parameters straight to
 * it.
 */
package com.taobao.mtop.components.system.connectorhelper;

import com.taobao.mtop.components.security.TBSessionData;

import java.util.Map;

/**
 * 列表请求的连接器帮助类工厂。
 * The result holds the helper at index 0; the favourite goods list is the list this build has.
 */
public class ConnectorHelperFactory {

	public static Object[] createInstance(int webType, Map params, TBSessionData session) {
		return new Object[] { new FavoriteGoodsConnHelper(session, params) };
	}
}
