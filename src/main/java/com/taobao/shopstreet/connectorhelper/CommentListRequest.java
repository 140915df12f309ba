/*
 * Requests one album's detail page. Setters choose the album, user, page and size; fillParams
 * sends aid and uid only when they are set, and always sends page and size. parseJson fills the
 * TagItemsResult from createResult with a map of album fields, the paging counts and a list of
 * TagItem pictures.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListRequest extends BaseApiRequest
{

    public CommentListRequest()
    {
    }

    @Override
    protected String getUrl()
    {
        return "http://service.example/ajax/album/album_detail.do?";
    }

    public void setPage(int i)
    {
        page = i;
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
        if(albumId != null)
            apirequest.addParams("aid", albumId);
        if(userId != null)
            apirequest.addParams("uid", userId);
        // page and size get no defaults, so unless setPage and setSize are called, both go out as
        // "0".
        apirequest.addParams("page", Integer.toString(page));
        apirequest.addParams("size", Integer.toString(size));
    }

    public void setAlbumId(String s)
    {
        albumId = s;
    }

    @Override
    protected void parseJson(JSONObject jsonobject, ApiResult2 apiresult2)
        throws JSONException
    {
        TagItemsResult tagitemsresult = (TagItemsResult)apiresult2;
        // The map keeps each value in its JSON type: String for text, Boolean for isFollow,
        // isLoved and isOwner, and Integer for commentNum, loveNum and catId, so readers must cast
        // to match.
        HashMap hashmap = new HashMap();
        hashmap.put("title", jsonobject.getString("title"));
        hashmap.put("avatar", jsonobject.getString("avatar"));
        hashmap.put("nick", jsonobject.getString("nick"));
        hashmap.put("isFollow", Boolean.valueOf(jsonobject.getBoolean("isFollow")));
        hashmap.put("desc", jsonobject.getString("desc"));
        hashmap.put("from", jsonobject.getString("from"));
        hashmap.put("time", jsonobject.getString("time"));
        hashmap.put("commentNum", Integer.valueOf(jsonobject.getInt("commentNum")));
        hashmap.put("isLoved", Boolean.valueOf(jsonobject.getBoolean("isLoved")));
        hashmap.put("isOwner", Boolean.valueOf(jsonobject.getBoolean("isOwner")));
        hashmap.put("loveNum", Integer.valueOf(jsonobject.getInt("loveNum")));
        hashmap.put("catId", Integer.valueOf(jsonobject.getInt("catId")));
        tagitemsresult.itemMap = hashmap;
        tagitemsresult.currentPage = jsonobject.getInt("currentPage");
        tagitemsresult.totalPage = jsonobject.getInt("totalPage");
        tagitemsresult.totalNum = jsonobject.getInt("totalNum");
        // An empty "items" array yields an empty list. A missing key here throws JSONException
        // after itemMap and the counts have already been set.
        ArrayList arraylist = new ArrayList();
        JSONArray jsonarray = jsonobject.getJSONArray("items");
        for(int i = 0; i < jsonarray.length(); i++)
        {
            TagItem tagitem = new TagItem();
            JSONObject jsonobject1 = jsonarray.getJSONObject(i);
            // The entry's "uid" goes into title and its "iid" into subtitle; width and height are
            // copied as ints.
            tagitem.title = jsonobject1.getString("uid");
            tagitem.subtitle = jsonobject1.getString("iid");
            tagitem.picUrl = jsonobject1.getString("pic");
            tagitem.picWidth = jsonobject1.getInt("picWidth");
            tagitem.picHeight = jsonobject1.getInt("picHeight");
            arraylist.add(tagitem);
        }

        tagitemsresult.items = arraylist;
    }

    @Override
    protected ApiResult2 createResult()
    {
        return new TagItemsResult();
    }

    public void setSize(int i)
    {
        size = i;
    }

    public void setUserId(String s)
    {
        userId = s;
    }

    private String albumId;
    private String userId;
    private int page;
    private int size;
}
