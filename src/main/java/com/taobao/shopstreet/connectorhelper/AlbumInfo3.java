/*
 * One group from the answer of AlbumListRequest2: its name, URL and id as strings, plus the
 * request that made it.
 */
package com.taobao.shopstreet.connectorhelper;

public class AlbumInfo3
{

    public AlbumInfo3(AlbumListRequest2 albumlistrequest2)
    {
        owner = albumlistrequest2;
    }

    final AlbumListRequest2 owner;
    public String groupName;
    public String groupUrl;
    public String groupId;
}
