/*
 * Holds the AlbumInfo list parsed by TopTagsRequest and the request that made it.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class TopTagsResult extends ApiResult2 {

	final TopTagsRequest request;
	public ArrayList tags;

	public TopTagsResult(TopTagsRequest request) {
		super();
		this.request = request;
	}
}
