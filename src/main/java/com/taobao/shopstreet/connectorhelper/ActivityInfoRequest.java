/*
 * Fetches one activity by id: the constructor stores the id, fillParams sends it as "id",
 * createResult supplies an ActivityInfo, and parseJson copies the fields of the JSON answer into
 * it.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfoRequest extends BaseApiRequest
{

    public ActivityInfoRequest(String s)
    {
        activityId = s;
    }

    @Override
    protected String getUrl()
    {
        return "http://service.example/ajax/activity/get_activity.do";
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
        apirequest.addParams("id", activityId);
    }

    @Override
    protected void parseJson(JSONObject jsonobject, ApiResult2 apiresult2)
        throws JSONException
    {
        // The cast expects the object made by createResult; a result of any other type throws
        // ClassCastException.
        ActivityInfo activityinfo = (ActivityInfo)apiresult2;
        // Each get call throws JSONException when its key is missing, so the answer must carry all
        // seven of these keys.
        activityinfo.activityId = jsonobject.getInt("id");
        activityinfo.startTime = jsonobject.getLong("startTime");
        activityinfo.endTime = jsonobject.getLong("endTime");
        activityinfo.name = jsonobject.getString("name");
        activityinfo.detail = jsonobject.getString("detail");
        activityinfo.pic = jsonobject.getString("pic");
        activityinfo.commentCount = jsonobject.getInt("comments");
        // status is optional: older answers have none
        activityinfo.status = jsonobject.optInt("status");
    }

    @Override
    protected ApiResult2 createResult()
    {
        return new ActivityInfo(this);
    }

    private String activityId;
}
