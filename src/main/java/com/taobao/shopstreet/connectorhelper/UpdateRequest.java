/*
 * Asks the server for the latest client version, sending os and current_version only when they are
 * set. latest_version, force_update, update_msg and url are stored from the answer as strings in
 * an UpdateResponse, whose methods interpret them.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequest extends BaseApiRequest
{

    public UpdateRequest()
    {
    }

    @Override
    protected String getUrl()
    {
        return "http://service.example/ajax/client_version.htm";
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
        // If neither setter is called, the request goes out with no parameters.
        if(os != null)
            apirequest.addParams("os", os);
        if(currentVersion != null)
            apirequest.addParams("current_version", currentVersion);
    }

    public void setOs(String s)
    {
        os = s;
    }

    @Override
    protected void parseJson(JSONObject jsonobject, ApiResult2 apiresult2)
        throws JSONException
    {
        UpdateResponse updateresponse = (UpdateResponse)apiresult2;
        // All four keys must be present or a JSONException is thrown; force_update is kept as
        // text, so isForceUpdate compares it with "1".
        updateresponse.latestVersion = jsonobject.getString("latest_version");
        updateresponse.forceUpdate = jsonobject.getString("force_update");
        updateresponse.updateMsg = jsonobject.getString("update_msg");
        updateresponse.url = jsonobject.getString("url");
    }

    @Override
    protected ApiResult2 createResult()
    {
        return new UpdateResponse(this);
    }

    public void setCurrentVersion(String s)
    {
        currentVersion = s;
    }

    private String os;
    private String currentVersion;
}
