/*
 * Loads the list of album groups and sends no parameters. parseJson turns each element of the
 * answer's "groups" array into an AlbumInfo3 tied to this request, then stores the list in the
 * AlbumListResult that createResult supplies.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListRequest2 extends BaseApiRequest
{

    public AlbumListRequest2()
    {
    }

    @Override
    protected String getUrl()
    {
        return "http://service.example/ajax/album/get_album_tag.do";
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
    }

    @Override
    protected void parseJson(JSONObject jsonobject, ApiResult2 apiresult2)
        throws JSONException
    {
        AlbumListResult albumlistresult = (AlbumListResult)apiresult2;
        JSONArray jsonarray = jsonobject.getJSONArray("groups");
        // The list is built locally and assigned only after the loop, so a JSONException from an
        // element leaves groups untouched; an empty array yields an empty list, not null.
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < jsonarray.length(); i++)
        {
            JSONObject jsonobject1 = jsonarray.getJSONObject(i);
            AlbumInfo3 albuminfo3 = new AlbumInfo3(this);
            albuminfo3.groupName = jsonobject1.getString("groupName");
            albuminfo3.groupUrl = jsonobject1.getString("groupUrl");
            albuminfo3.groupId = jsonobject1.getString("groupId");
            arraylist.add(albuminfo3);
        }

        albumlistresult.groups = arraylist;
    }

    @Override
    protected ApiResult2 createResult()
    {
        return new AlbumListResult(this);
    }
}
