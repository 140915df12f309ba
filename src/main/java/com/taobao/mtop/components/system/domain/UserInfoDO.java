/*
 * One row of stored users, held in public fields.
 */
package com.taobao.mtop.components.system.domain;

/**
 * 登录过的用户 (userinfo表的一行)
 */
public class UserInfoDO {
	public int id;
	public String userName;
	public String lastLoadTime;
}
