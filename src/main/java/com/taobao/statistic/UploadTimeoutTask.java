/*
 * Timer task that stops the owning Yolanda service when it fires; Yolanda schedules it 30 seconds
 * after onCreate.
 */
package com.taobao.statistic;

import java.util.TimerTask;

class UploadTimeoutTask extends TimerTask
{

    final Yolanda service;

    UploadTimeoutTask( Yolanda yolanda )
    {
        super();
        service = yolanda;
    }

    @Override
    public void run()
    {
        service.stopService();
    }
}
