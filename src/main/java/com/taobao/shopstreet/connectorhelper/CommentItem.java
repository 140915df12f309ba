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
     * The comment's own id; only ActivityCommentListRequest writes it, otherwise it stays 0.
     */
    public long messageId;
    public long userId;
}
