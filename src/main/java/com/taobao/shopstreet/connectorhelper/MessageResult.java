/*
 * One page of messages from MessageRequest, with totals from the reply and type copied from the
 * request.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class MessageResult extends ApiResult2 {

	final MessageRequest owner;
	
	public int totalNum;
	public int totalPage;
	public int currentPage;
	public ArrayList messages;
	public int type;
	
	public MessageResult(MessageRequest o) {
		super();
		owner = o;
	}

}
