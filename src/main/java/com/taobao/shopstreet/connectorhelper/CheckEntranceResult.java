package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class CheckEntranceResult extends ApiResult2
{

    /**
     * Defaults: defaultTopic starts at 1, flags start false, and topics starts as an empty list
     * rather than null.
     */
    public CheckEntranceResult(CheckEntranceConnectorHelper checkentranceconnectorhelper)
    {
        super();
        defaultTopic = 1;
        showMine = false;
        ended = false;
        entranceOpen = false;
        activityStarted = false;
        topics = new ArrayList();
        owner = checkentranceconnectorhelper;
    }

    final CheckEntranceConnectorHelper owner;
    /**
     * presentVisible and redPacketEnabled are not set here, so they start false.
     */
    public boolean presentVisible;
    public boolean redPacketEnabled;
    public int defaultTopic;
    public boolean showMine;
    public boolean ended;
    public boolean entranceOpen;
    public boolean activityStarted;
    public ArrayList topics;
}
