/*
 * Makes the check-in call with no parameters, at a URL built from the love_base_url string
 * resource. It copies amount, gotSuccess and msg from the answer into the CheckInResult that
 * createResult supplies.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryStatusRequest extends BaseApiRequest
{

    public QueryStatusRequest()
    {
    }

    @Override
    protected String getUrl()
    {
        return (new StringBuilder()).append(ShopStreetApp.instance.getString(R.string.love_base_url)).append("/mobile/d12/check_in.do").toString();
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
    }

    @Override
    protected void parseJson(JSONObject jsonobject, ApiResult2 apiresult2)
        throws JSONException
    {
        CheckInResult checkinresult = (CheckInResult)apiresult2;
        // All three keys are required; a missing one throws JSONException, and any field read
        // before it keeps its value.
        checkinresult.amount = jsonobject.getInt("amount");
        checkinresult.gotSuccess = jsonobject.getBoolean("gotSuccess");
        checkinresult.msg = jsonobject.getString("msg");
    }

    @Override
    protected ApiResult2 createResult()
    {
        return new CheckInResult(this);
    }
}
