/*
 * Android Service that takes a trace file name and a start mode from its start intent, loads the
 * native trace engine, then either uploads right away or first synchronizes the server timestamp.
 * In mode 1, TimestampSync receives this service through setListener before startSync; doMode,
 * when run, stamps the intent's traces with the server time, encodes them, writes them through
 * TraceWriter, flushes and starts the upload thread. Failure paths and the upload thread end in
 * stopService, which uninitializes the native layer once and calls stopSelf, and a 30-second timer
 * from onCreate also calls it.
 */
package com.taobao.statistic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.taobao.statistic.library.Depository;
import com.taobao.statistic.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

public class Yolanda extends Service implements ModeHandler
{

    private final int startId = 1;
    private UploadThread uploadThread = null;
    /**
     * True from a successful native load until stopService; it keeps the library from loading
     * twice and lets stopService uninit only once.
     */
    private boolean libraryLoaded = false;
    /**
     * Saved by handleCommand or onBind so that doMode can read the session string and traces
     * later.
     */
    private Intent intent = null;
    private Timer timer = null;

    private void startUploadThread()
    {
        uploadThread = new UploadThread( this );
        // Daemon so this thread does not keep the process alive on its own.
        uploadThread.setDaemon( true );
        uploadThread.start();

        Logger.info( "UploadService", "Start upload thread." );
    }

    void handleCommand( Intent intent )
    {
    	
        Logger.info( "UploadService", "HandleCommand!" );
        this.intent = intent;
        // Only logs whether this fixed library path exists; the result does not affect the rest of
        // the method.
        File file = new File("/data/data/com.taobao.taobao/files/libndk-tbsengine-3.0.so");
        if(null != file && file.exists()){
        	Log.v("/data/data/com.taobao.taobao/files/libndk-tbsengine-3.0.so", "exist.");
        } else{
        	Log.v("/data/data/com.taobao.taobao/files/libndk-tbsengine-3.0.so", "!exist.");
        }
        if( intent == null || !intent.hasExtra( "filename" ) )
        {
            Logger.info( "handleCommand", "No filename Intent key." );
            stopService();
            return;
        }
        String filename = intent.getStringExtra( "filename" );
        if( StringUtils.isEmpty( filename ) )
        {
            Logger.info( "handleCommand", "Filename is null." );
            stopService();
            return;
        }
        int mode = 0;
        // The startservicemode key must be present even though its value is read only after the
        // library loads.
        if( !intent.hasExtra( "startservicemode" ) )
        {
            stopService();
            return;
        }
        // The return value of Init is not checked, so libraryLoaded becomes true whenever
        // java_side_init succeeds; 2048 and 10240 are the backup area and maximum trace data
        // sizes.
        if( !libraryLoaded && NDKIIPLayer.java_side_init( this ) )
        {
            NDKIIPLayer.Init( 2048, 10240, getPackageName(), filename );
            Logger.info( "UploadService", "Load library Success!" );
            libraryLoaded = true;
        }
        if( !libraryLoaded )
        {
            stopService();
            return;
        }
        mode = intent.getIntExtra( "startservicemode", 0 );
        Logger.info( "UploadService", "StartServiceMode = " + mode );
        // Mode 1 defers the upload to doMode after the timestamp sync; any other value, e.g. 0 or
        // 2, starts the upload thread directly.
        if( mode == 1 )
        {
            TimestampSync.getInstance().setListener( this );
            TimestampSync.getInstance().startSync();
            Logger.info( "UploadService", "syncTImestamp" );
        } else
        {
            startUploadThread();
        }
    }

    /**
     * Synchronized because the upload thread, the timer thread and the main thread can all call
     * it; the libraryLoaded check makes the native Uninit run once, while stopSelf runs on every
     * call.
     */
    synchronized void stopService()
    {
        if( libraryLoaded )
        {
            libraryLoaded = false;
            TimestampSync.getInstance().setSyncStopped( true );
            Logger.info( "UploadThread", "_stopService" );
            NDKIIPLayer.Uninit();
            Logger.info( "UploadService", "Uninit NDKTBSEngine." );
        }
        stopSelf();
        Logger.info( "UploadService", "StopSelf!" );
    }

    @Override
    public void doMode()
    {
        String sessionString = null;
        ArrayList<String> traces = null;
        Logger.info( "UploadService", "DoMode!" );
        // Relies on the intent saved by handleCommand or onBind; a missing session string or
        // traces list stops the service.
        sessionString = intent.getStringExtra( "sessionstring" );
        if( StringUtils.isEmpty( sessionString ) )
        {
            stopService();
            return;
        }
        Logger.info( "UploadService", "Has Session String!" );
        traces = intent.getStringArrayListExtra( "tracesbuffer" );
        if( traces == null )
        {
            stopService();
            return;
        }
        Logger.info( "UploadService", "Has traces buffer!" );
        byte[] sessionBytes;
        try
        {
            sessionBytes = sessionString.getBytes( "UTF-8" );
            // The session is written before any trace so traces that follow belong to it.
            TraceWriter.getInstance().writeSession( sessionBytes, false );
        }
        catch( UnsupportedEncodingException e )
        {
            e.printStackTrace();
            ExceptionReporter.reportException( e );
        }
        Logger.info( "Traces count", "" + traces.size() );
        for( Iterator<String> iterator = traces.iterator(); iterator.hasNext(); )
        {
            String trace = iterator.next();
            if( !StringUtils.isEmpty( trace ) )
            {
                String serverTime = TimestampSync.getInstance().getServerTimeString();
                long serverMillis = TimestampSync.getInstance().getServerTimeMillis();
                // traces are only written once a plausible server time is known
                if( serverMillis > 1322100238899L && !StringUtils.isEmpty( serverTime ) )
                {
                    StringBuilder builder = new StringBuilder( 200 );
                    // Example: server time string S, millis 1400000000000 and trace "1||x" give
                    // "S||1400000000000||1||x"; traces failing the check above are skipped.
                    builder.append( serverTime ).append( "||" ).append( serverMillis ).append( "||" ).append( trace );
                    String content = builder.toString();
                    Logger.info2( "TraceContent", content );
                    byte[] encoded;
                    // The contains checks scan the whole line, so one of these codes between || in
                    // any field selects encoding mode 1, and every other line uses -1.
                    if( content.contains( "||1||" ) || content.contains( "||2||" ) || content.contains( "||6001||" ) || content.contains( "||6002||" ) || content.contains( "||1005||" ) )
                    {
                        encoded = TraceEncoder.encode( 1, content );
                    } else
                    {
                        encoded = TraceEncoder.encode( -1, content );
                    }
                    // A null encoding skips the write for that trace only.
                    if( encoded != null )
                        TraceWriter.getInstance().writeTrace( encoded );
                }
            } else
            {
                Logger.info2( "TraceContent", "Empty" );
            }
        }

        traces.clear();
        // Traces are flushed before the upload thread starts so the upload sees them.
        TraceWriter.getInstance().flushTraces( true );
        Logger.info( "UploadService", "Flush" );
        startUploadThread();
    }

    @Override
    public IBinder onBind( Intent boundIntent )
    {
        // Saves the binding intent for doMode and returns null, so clients cannot get a binder.
        intent = boundIntent;
        Logger.info( "UploadService", "OnBind!" );
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Paired with the reset in onDestroy.
        Depository.getInstance().init( this );
        // UploadClient uploads with the statistics context, which uninit has cleared by now
        StatConfig.getInstance().setContext( getApplicationContext() );
        timer = new Timer();
        // One 30000 ms timeout stops the service even if upload retries, up to 22500 ms of sleeps
        // plus upload time, have not finished.
        timer.schedule( new UploadTimeoutTask( this ), 30000);
        Logger.info( "UploadService", "In" );
    }

    @Override
    public void onDestroy()
    {
        Logger.info( "UploadService", "Destroy" );
        Depository.getInstance().reset();
        super.onDestroy();
    }

    @Override
    public void onStart( Intent startIntent, int startRequestId )
    {
        Logger.info( "UploadService", "onStart!" );
        // Each start request runs handleCommand again with the new intent, which replaces the
        // saved one.
        handleCommand( startIntent );
    }
}
