/*
 * Posts an album save: setters fill the fields, and fillParams always sends aid and type but adds
 * albumName, did, fiid and fuid only when they are set. Nothing in the answer is read, since
 * parseJson is empty and createResult returns a plain ApiResult2.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONObject;

public class AlbumCreateRequest extends BaseApiRequest
{

    public AlbumCreateRequest()
    {
        // Until the setters are called, aid goes out as "-1" and type as 1.
        albumId = "-1";
        type = 1;
    }

    @Override
    protected String getUrl()
    {
        return "http://service.example/ajax/saveAlbumInfo.do?_input_charset=utf-8";
    }

    @Override
    protected void fillParams(ApiRequest apirequest)
    {
        apirequest.addParams("aid", albumId);
        if(albumName != null)
            apirequest.addParams("albumName", albumName);
        // type is sent as decimal text, so setType(3) sends "3".
        apirequest.addParams("type", Integer.toString(type));
        if(did != null)
            apirequest.addParams("did", did);
        if(fiid != null)
            apirequest.addParams("fiid", fiid);
        if(fuid != null)
            apirequest.addParams("fuid", fuid);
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

    public void setAlbumId(String s)
    {
        albumId = s;
    }

    public void setAlbumName(String s)
    {
        albumName = s;
    }

    public void setType(int i)
    {
        type = i;
    }

    public void setDid(String s)
    {
        did = s;
    }

    public void setFiid(String s)
    {
        fiid = s;
    }

    public void setFuid(String s)
    {
        fuid = s;
    }

    private String albumId;
    private String albumName;
    private String did;
    private String fiid;
    private String fuid;
    private int type;
}
