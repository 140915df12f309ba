package com.taobao.shopstreet.connectorhelper;

/**
 * One comment entry, filled by CommentListRequest2.parseJson.
 */
public class CommentItem
{

    public CommentItem()
    {
    }

    public String headImg;
    public String nick;
    public String time;
    public String msg;
    /**
     * messageId is not written by the parser shown here, so it stays 0.
     */
    public long messageId;
    public long userId;
}
