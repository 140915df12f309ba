/*
 * Filled by CommentListRequest2; messages is null when the answer's list is empty.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class CommentListResult extends ApiResult2
{

    public ArrayList messages;
    public int totalCount;
    public int totalPage;

    public CommentListResult()
    {
    }
}
