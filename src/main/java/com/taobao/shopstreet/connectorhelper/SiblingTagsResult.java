/*
 * Carries the tag list and category name parsed by SiblingTagsRequest; tags holds AlbumInfo
 * objects in an untyped list.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class SiblingTagsResult extends ApiResult2 {

	public ArrayList tags;
	public String catName;
	final SiblingTagsRequest request;

	public SiblingTagsResult(SiblingTagsRequest request) {
		super();
		this.request = request;
	}

}
