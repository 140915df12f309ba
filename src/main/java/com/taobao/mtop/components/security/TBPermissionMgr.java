/*
 * A lazily created singleton that decides whether an application may call a service.
 */
package com.taobao.mtop.components.security;

import com.taobao.mtop.components.util.StringUtil;

/**
 * @ClassName: TBPermissionMgr
 * @Description: (权限管理: 应用调用组件服务前的鉴权)
 */
public class TBPermissionMgr {

	private static TBPermissionMgr instance = null;

	private TBPermissionMgr() {
	}

	/**
	 * synchronized so that two threads calling at the same time cannot create two managers.
	 */
	public static synchronized TBPermissionMgr getInstance() {
		if (instance == null) {
			instance = new TBPermissionMgr();
		}
		return instance;
	}

	/**
	 * An application may use a service only with an appKey and appSecret; the server checks the
	 * pair when the service signs its requests.
	 */
	public boolean authenticate(TBAuthInfo authInfo, String dstService) {
		// Passes only when authInfo is non-null and the service name, appKey and appSecret are all
		// non-empty. The ttid is not checked.
		return authInfo != null && !StringUtil.isEmpty(dstService)
				&& !StringUtil.isEmpty(authInfo.getAppKey())
				&& !StringUtil.isEmpty(authInfo.getAppSecret());
	}
}
