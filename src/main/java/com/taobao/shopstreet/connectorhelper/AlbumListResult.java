/*
 * Holds the AlbumInfo3 list built by AlbumListRequest2, together with that request; groups stays
 * null until something assigns it.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class AlbumListResult extends ApiResult2
{

    public AlbumListResult(AlbumListRequest2 albumlistrequest2)
    {
        super();
        owner = albumlistrequest2;
    }

    final AlbumListRequest2 owner;
    public ArrayList groups;
}
