/*
 * Pages through comments. The constructor starts at page 1 with ten per page and app "2".
 * fillParams always sends app, a fixed imgSize of "40", page and page_size, and adds the info and
 * album ids only when set. parseJson fills a CommentListResult with the totals and one CommentItem
 * per message.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListRequest2 extends BaseApiRequest
{

    public CommentListRequest2()
    {
        // infoUserId has no setter in this class, so it stays null and info_user_id is never sent.
        infoUserId = null;
        page = 1;
        pageSize = 10;
        app = "2";
    }

    @Override
    protected String getUrl()
    {
        return "http://service.example/ajax/love_jie_comment_list.do?";
    }

    public void setPage(int i)
    {
        page = i;
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
        // app starts as "2", but setApp can replace it with any string.
        apirequest.addParams("app", app);
        apirequest.addParams("imgSize", "40");
        if(infoId != null)
            apirequest.addParams("info_id", infoId);
        if(infoUserId != null)
            apirequest.addParams("info_user_id", infoUserId);
        if(albumId != null)
            apirequest.addParams("album_id", albumId);
        if(albumUserId != null)
            apirequest.addParams("album_user_id", albumUserId);
        apirequest.addParams("page", Integer.toString(page));
        // pageSize has no setter, so page_size always goes out as "10".
        apirequest.addParams("page_size", Integer.toString(pageSize));
    }

    public void setInfoId(String s)
    {
        infoId = s;
    }

    @Override
    protected void parseJson(JSONObject jsonobject, ApiResult2 apiresult2)
        throws JSONException
    {
        CommentListResult commentlistresult = (CommentListResult)apiresult2;
        commentlistresult.totalCount = jsonobject.getInt("totalCount");
        commentlistresult.totalPage = jsonobject.getInt("totalPage");
        JSONArray jsonarray = jsonobject.getJSONArray("msgList");
        // When msgList is empty the block is skipped, so messages stays null rather than becoming
        // an empty list, and callers must check for null.
        if(jsonarray != null && jsonarray.length() > 0)
        {
            ArrayList arraylist = new ArrayList();
            // A missing key in any entry throws JSONException; by then totalCount and totalPage
            // are already set, but messages is not.
            for(int i = 0; i < jsonarray.length(); i++)
            {
                CommentItem commentitem = new CommentItem();
                JSONObject jsonobject1 = jsonarray.getJSONObject(i);
                commentitem.headImg = jsonobject1.getString("headImg");
                commentitem.nick = jsonobject1.getString("nick");
                commentitem.time = jsonobject1.getString("time");
                commentitem.msg = jsonobject1.getString("msg");
                commentitem.userId = jsonobject1.getLong("userId");
                arraylist.add(commentitem);
            }

            commentlistresult.messages = arraylist;
        }
    }

    @Override
    protected ApiResult2 createResult()
    {
        return new CommentListResult();
    }

    public void setAlbumId(String s)
    {
        albumId = s;
    }

    public void setAlbumUserId(String s)
    {
        albumUserId = s;
    }

    public void setApp(String s)
    {
        app = s;
    }

    private String infoId;
    private String infoUserId;
    private String albumId;
    private String albumUserId;
    private int page;
    private int pageSize;
    private String app;
}
