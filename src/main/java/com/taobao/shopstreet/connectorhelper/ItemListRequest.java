/*
 * Searches albums by tag. Setters pick the tag, sort order, page and page size, which default to
 * page 1 and 18 per page. fillParams sends tid and order only when set. parseJson builds an
 * AlbumItemsResponse with the paging counts and, for each album, an Album carrying its own list of
 * TagItem images.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListRequest extends BaseApiRequest
{

    public ItemListRequest()
    {
        page = 1;
        pageSize = 18;
    }

    @Override
    protected String getUrl()
    {
        return "http://service.example/ajax/album/album_search.do";
    }

    public void setPage(int i)
    {
        page = i;
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
        if(tagId != null)
            apirequest.addParams("tid", tagId);
        if(order != null)
            apirequest.addParams("order", order);
        apirequest.addParams("page", Integer.toString(page));
        // For example, setPage(2) with the default size sends page "2" and pageSize "18".
        apirequest.addParams("pageSize", Integer.toString(pageSize));
    }

    public void setTagId(String s)
    {
        tagId = s;
    }

    @Override
    protected void parseJson(JSONObject jsonobject, ApiResult2 apiresult2)
        throws JSONException
    {
        AlbumItemsResponse albumitemsresponse = (AlbumItemsResponse)apiresult2;
        // The paging counts are stored before the albums are read, so a JSONException on any album
        // leaves them set but albums unset.
        albumitemsresponse.currentPage = jsonobject.getInt("currentPage");
        albumitemsresponse.pageSize = jsonobject.getInt("pageSize");
        albumitemsresponse.totalNum = jsonobject.getInt("totalNum");
        albumitemsresponse.totalPage = jsonobject.getInt("totalPage");
        JSONArray jsonarray = jsonobject.getJSONArray("albums");
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < jsonarray.length(); i++)
        {
            JSONObject jsonobject1 = jsonarray.getJSONObject(i);
            Album album = new Album();
            album.albumId = jsonobject1.getString("albumId");
            album.title = jsonobject1.getString("title");
            album.commentNum = jsonobject1.getInt("commentNum");
            album.itemNum = jsonobject1.getInt("itemNum");
            album.likeNum = jsonobject1.getInt("likeNum");
            album.uid = jsonobject1.getString("uid");
            album.nick = jsonobject1.getString("nick");
            album.avatar = jsonobject1.getString("avatar");
            // time is read as a long, unlike the other numbers, which are ints.
            album.time = jsonobject1.getLong("time");
            album.behaviour = jsonobject1.getString("behaviour");
            // Every album must carry an "img" array; an empty one gives an empty images list.
            JSONArray jsonarray1 = jsonobject1.getJSONArray("img");
            ArrayList arraylist1 = new ArrayList();
            for(int j = 0; j < jsonarray1.length(); j++)
            {
                JSONObject jsonobject2 = jsonarray1.getJSONObject(j);
                TagItem tagitem = new TagItem();
                tagitem.picUrl = jsonobject2.getString("pic");
                tagitem.picHeight = jsonobject2.getInt("picHeight");
                tagitem.picWidth = jsonobject2.getInt("picWidth");
                // Each image's infoId is kept in subtitle; title is not assigned here.
                tagitem.subtitle = jsonobject2.getString("infoId");
                arraylist1.add(tagitem);
            }

            // Albums are added in the order of the answer, each with its images in that order; an
            // empty albums array gives an empty list, not null.
            album.images = arraylist1;
            arraylist.add(album);
        }

        albumitemsresponse.albums = arraylist;
    }

    @Override
    protected ApiResult2 createResult()
    {
        return new AlbumItemsResponse();
    }

    public void setPageSize(int i)
    {
        pageSize = i;
    }

    public void setOrder(String s)
    {
        order = s;
    }

    private String tagId;
    private String order;
    private int page;
    private int pageSize;
}
