package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class CheckEntranceResult extends ApiResult2
{

    /**
     * Defaults: pageNum starts at 1, flags start false, and topics starts as an empty list rather
     * than null.
     */
    public CheckEntranceResult(CheckEntranceConnectorHelper checkentranceconnectorhelper)
    {
        super();
        pageNum = 1;
        pinned = false;
        loaded = false;
        checked = false;
        hasMore = false;
        topics = new ArrayList();
        owner = checkentranceconnectorhelper;
    }

    final CheckEntranceConnectorHelper owner;
    /**
     * visible and enabled are not set here, so they start false.
     */
    public boolean visible;
    public boolean enabled;
    public int pageNum;
    public boolean pinned;
    public boolean loaded;
    public boolean checked;
    public boolean hasMore;
    public ArrayList topics;
}
