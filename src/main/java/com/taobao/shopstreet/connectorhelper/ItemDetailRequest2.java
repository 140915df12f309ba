/*
 * Sends an item id to the attend_item path, whose URL is built from the app's love_base_url string
 * resource. Only an optional "msg" from the answer is kept, in the ItemDetailResponse2 that
 * createResult supplies.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailRequest2 extends BaseApiRequest
{

    public ItemDetailRequest2()
    {
    }

    @Override
    protected String getUrl()
    {
        // ShopStreetApp.instance must already be set when getUrl runs, because the base URL is
        // read from its resources.
        return (new StringBuilder()).append(ShopStreetApp.instance.getString(R.string.love_base_url)).append("/mobile/d12/attend_item.do").toString();
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
        if(itemId != null)
            apirequest.addParams("item_id", itemId);
    }

    public void setItemId(String s)
    {
        itemId = s;
    }

    @Override
    protected void parseJson(JSONObject jsonobject, ApiResult2 apiresult2)
        throws JSONException
    {
        ItemDetailResponse2 itemdetailresponse2 = (ItemDetailResponse2)apiresult2;
        // Without a "msg" key, message stays null.
        if(jsonobject.has("msg"))
            itemdetailresponse2.message = jsonobject.getString("msg");
    }

    @Override
    protected ApiResult2 createResult()
    {
        return new ItemDetailResponse2(this);
    }

    private String itemId;
}
