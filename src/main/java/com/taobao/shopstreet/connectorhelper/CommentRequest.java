/*
 * Posts a comment action. app picks which target ids are sent: app 2 sends the info and item ids,
 * and app 1 sends the album ids. parent_user_id, type, a utf-8 charset and the content follow
 * whatever the app value. The answer is not parsed, as parseJson is empty and createResult returns
 * a plain ApiResult2.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONObject;

public class CommentRequest extends BaseApiRequest
{

    public CommentRequest()
    {
    }

    @Override
    protected String getUrl()
    {
        return "http://service.example/ajax/love_jie_comment_action.do";
    }

    public void setApp(int i)
    {
        app = i;
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
        // Any app value other than 1 or 2 sends no app parameter and no target ids; that includes
        // the default 0 when setApp was never called.
        if(app == 2)
        {
            apirequest.addParams("app", Integer.toString(app));
            // Ids that were never set are left out rather than sent empty.
            if(infoId != null)
                apirequest.addParams("info_id", infoId);
            if(infoUserId != null)
                apirequest.addParams("info_user_id", infoUserId);
            if(itemId != null)
                apirequest.addParams("item_id", itemId);
        } else
        if(app == 1)
        {
            apirequest.addParams("app", Integer.toString(app));
            if(albumId != null)
                apirequest.addParams("album_id", albumId);
            if(albumUserId != null)
                apirequest.addParams("album_user_id", albumUserId);
        }
        if(parentUserId != null)
            apirequest.addParams("parent_user_id", parentUserId);
        // type is always sent, as "0" unless setType was called.
        apirequest.addParams("type", Integer.toString(type));
        // The charset is added as an ordinary parameter rather than written into the URL.
        apirequest.addParams("_input_charset", "utf-8");
        if(content != null)
            apirequest.addParams("content", content);
    }

    public void setInfoId(String s)
    {
        infoId = s;
    }

    @Override
    protected void parseJson(JSONObject jsonobject, ApiResult2 apiresult2)
    {
    }

    @Override
    protected ApiResult2 createResult()
    {
        return new ApiResult2();
    }

    public void setType(int i)
    {
        type = i;
    }

    public void setInfoUserId(String s)
    {
        infoUserId = s;
    }

    public void setItemId(String s)
    {
        itemId = s;
    }

    public void setAlbumId(String s)
    {
        albumId = s;
    }

    public void setAlbumUserId(String s)
    {
        albumUserId = s;
    }

    public void setParentUserId(String s)
    {
        parentUserId = s;
    }

    public void setContent(String s)
    {
        content = s;
    }

    private int app;
    private String albumId;
    private String albumUserId;
    private String infoId;
    private String parentUserId;
    private String infoUserId;
    private String itemId;
    private String content;
    private int type;
}
