/*
 * Retries UploadClient.upload(true) with doubling sleeps until an upload succeeds or the delay
 * grows past 6000 ms, then stops the owning Yolanda service in either case.
 */
package com.taobao.statistic;

class UploadThread extends Thread
{

    final Yolanda service;

    UploadThread( Yolanda yolanda )
    {
        super();
        sleepMillis = 1500;
        service = yolanda;
    }

    @Override
    public void run()
    {
        do
        {
            Logger.info( "UploadThread", "Run" );
            if( UploadClient.getInstance().upload( true ) )
            {
                Logger.info( "UploadService", "Upload Success" );
                break;
            }
            try
            {
				// An interrupted sleep is reported and the loop continues with the doubling as if
				// the sleep had finished.
				Logger.info( "UploadService", "Sleep " + sleepMillis );
				sleep(sleepMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
				ExceptionReporter.reportException(e);
			}
            // Sleeps run 1500, 3000, 6000 and 12000 ms, so there are at most four attempts; after
            // the 12000 ms sleep the check fails and the loop ends.
            if( sleepMillis <= 6000 )
            {
                sleepMillis = sleepMillis * 2;
                continue;
            } else
            {
                Logger.info( "UploadThread", "Timeout" );
                break;
            }
        } while( true );
        service.stopService();
    }

    private int sleepMillis;
}
