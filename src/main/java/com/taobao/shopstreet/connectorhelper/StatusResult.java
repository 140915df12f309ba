/*
 * Success flag and message belonging to the ActiveTokenConnectorHelper passed in at construction.
 */
package com.taobao.shopstreet.connectorhelper;

public class StatusResult extends ApiResult2 {
	final ActiveTokenConnectorHelper owner;
	
	public boolean success;
	public String message;

	public StatusResult(ActiveTokenConnectorHelper o) {
		super();
		owner = o;
	}

}
