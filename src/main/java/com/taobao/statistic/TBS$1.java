package com.taobao.statistic;

/**
 * Runs execute on its own thread and marks Statistics inactive on any non-zero result.
 */
class TBS$1 extends Thread {
    private final ProgressListener listener;

    TBS$1( ProgressListener listener )
    {
        super();
        this.listener = listener;
    }

    @Override
    public void run()
    {
        int result = Statistics.getInstance().execute( listener );
        if( result != 0 )
            Statistics.getInstance().setActive( false );
    }
}
