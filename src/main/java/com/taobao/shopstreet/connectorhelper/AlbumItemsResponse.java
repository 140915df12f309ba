/*
 * Filled by ItemListRequest: a page of Album objects together with the paging counts from the same
 * answer.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class AlbumItemsResponse extends ApiResult2
{

    public ArrayList albums;
    public int currentPage;
    public int pageSize;
    public int totalNum;
    public int totalPage;

    public AlbumItemsResponse()
    {
    }
}
