/*
 * Result of ItemDetailRequest2; message holds the answer's "msg" text, or null when that key is
 * absent.
 */
package com.taobao.shopstreet.connectorhelper;

public class ItemDetailResponse2 extends ApiResult2
{

    public ItemDetailResponse2(ItemDetailRequest2 itemdetailrequest2)
    {
        super();
        owner = itemdetailrequest2;
    }

    final ItemDetailRequest2 owner;
    public String message;
}
