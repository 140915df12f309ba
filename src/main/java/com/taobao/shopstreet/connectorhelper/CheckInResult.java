/*
 * Filled by QueryStatusRequest from the check-in answer: whether it succeeded, an amount and a
 * message.
 */
package com.taobao.shopstreet.connectorhelper;

public class CheckInResult extends ApiResult2
{

    public CheckInResult(QueryStatusRequest querystatusrequest)
    {
        super();
        owner = querystatusrequest;
    }

    final QueryStatusRequest owner;
    public boolean gotSuccess;
    public int amount;
    public String msg;
}
