/*
 * Collects HomeRequest's parsed banners and icons; both lists start empty, so a reply with empty
 * arrays leaves empty lists rather than null.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class HomeResult extends ApiResult2 {

	final HomeRequest owner;
	
	public ArrayList banners = new ArrayList();
	public ArrayList icons = new ArrayList();
	
	public HomeResult(HomeRequest s) {
		super();
		owner = s;
	}

}
