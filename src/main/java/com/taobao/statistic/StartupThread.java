/*
 * Holds the listener only to pass it to initSdk. Zero counts as success, and nothing here
 * re-enables Statistics after a failure.
 */
package com.taobao.statistic;

/**
 * Runs initSdk on its own thread and marks Statistics inactive on any non-zero result.
 */
class StartupThread extends Thread {
    private final ProgressListener listener;

    StartupThread( ProgressListener listener )
    {
        super();
        this.listener = listener;
    }

    @Override
    public void run()
    {
        int result = Statistics.getInstance().initSdk( listener );
        if( result != 0 )
            Statistics.getInstance().setEnabled( false );
    }
}
