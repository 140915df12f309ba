/*
 * Thread that shows a message as a Toast using the CrashHandler's context, skipping it when that
 * context is null. It prepares its own Looper so the Toast can be created off the main thread,
 * then enters Looper.loop, which blocks the thread until that looper is quit.
 */
package com.taobao.statistic;

import android.os.Looper;
import android.widget.Toast;

class ToastThread extends Thread
{

    final CrashHandler host;
    private final String message;

    ToastThread( CrashHandler handler, String message )
    {
        super();
        host = handler;
        this.message = message;
    }

    @Override
    public void run()
    {
        Looper.prepare();
        if( host.context != null )
        {
            try
            {
                // 1 is the value of Toast.LENGTH_LONG.
                Toast.makeText( host.context, message, 1 ).show();
            }
            catch( Exception exception )
            {
                ExceptionReporter.reportException( exception );
            }
        }
        Looper.loop();
    }
}
