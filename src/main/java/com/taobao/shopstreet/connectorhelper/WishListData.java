/*
 * Paged result tied to a WishListRequest: the paging counts and an items list, which stays null
 * until something assigns it.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class WishListData extends ApiResult2
{
    final WishListRequest owner;
    public int currentPage;
    public int totalPage;
    public int totalCount;
    public int pageSize;
    public ArrayList items;

    public WishListData(WishListRequest wishlistrequest)
    {
        super();
        owner = wishlistrequest;
    }
}
