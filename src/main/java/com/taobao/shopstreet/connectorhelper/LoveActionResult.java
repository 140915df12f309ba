/*
 * Reply of a love action as parsed by LoveActionRequest: loggedIn from isLogin, count from num,
 * plus status and msg.
 */
package com.taobao.shopstreet.connectorhelper;

public class LoveActionResult extends ApiResult2 {

	final LoveActionRequest owner;
	
	public boolean loggedIn;
	public int count;
	public int status;
	public String message;

	public LoveActionResult(LoveActionRequest o) {
		super();
		owner = o;
	}

}
