package com.taobao.shopstreet.connectorhelper;

/**
 * Fields are filled only by the owning request's parseJson.
 */
public class ActivityInfo extends ApiResult2
{

    /**
     * Request that created this result, fixed at construction.
     */
    final ActivityInfoRequest owner;
    public long activityId;
    public long startTime;
    public long endTime;
    public String name;
    public String detail;
    public String pic;
    public int commentCount;
    /** 1 while the activity can be followed (not started yet); 0 when the answer has no status */
    public int status;

    public ActivityInfo(ActivityInfoRequest activityinforequest)
    {
        super();
        owner = activityinforequest;
    }
}
