/*
 * Holds the AlbumInfo entries parsed by TagListRequest, each carrying a tag name and id.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class TagListResult extends ApiResult2 {

	final TagListRequest owner;
	
	public ArrayList tags;
	
	public TagListResult(TagListRequest o) {
		super();
		owner = o;
	}

}
