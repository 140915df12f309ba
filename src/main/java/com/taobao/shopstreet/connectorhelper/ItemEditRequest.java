/*
 * Edits one field of an item: fillParams sends the item id under both iid and editId, the data id
 * and content when set, and fieldId always, and the reply is not read.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONObject;

public class ItemEditRequest extends BaseApiRequest {

	private String itemId;
	private String dataId;
	private String fieldId = "0";
	private String content;
	
	@Override
	protected String getUrl() {
		return "http://api.shop.example/ajax/edit_item.do?_input_charset=utf-8";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// Both keys carry the same item id, and both are left out together when itemId is null.
		if (itemId != null) {
			request.addParams("iid", itemId);
			request.addParams("editId", itemId);
		}
		
		if (dataId != null) {
			request.addParams("did", dataId);
		}
		
		// fieldId has no setter, so every edit sends "0".
		request.addParams("fieldId", fieldId);
		
		if (content != null) {
			request.addParams("content", content);
		}
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) {
		
	}

	@Override
	protected ApiResult2 createResult() {
		return new ApiResult2();
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
