/*
 * Follow, fan, item and album counts read from a message's num object by MessageRequest.
 */
package com.taobao.shopstreet.connectorhelper;

public class UserStats {
	final MessageRequest owner;
	
	public int follows;
	public int fans;
	public int items;
	public int albums;
	
	public UserStats(MessageRequest o) {
		owner = o;
	}
}
