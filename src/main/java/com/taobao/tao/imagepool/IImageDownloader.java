/*
 * Contract for an image download worker: a URL is set with a key and a download type, then the
 * worker is started, stopped or destroyed. The constants are message codes built by offset, for
 * example MSG_QUIT = 1012 + 2 = 1014.
 */
package com.taobao.tao.imagepool;

public interface IImageDownloader 
{
    public static int MSG_STOP_DOWNLOAD = 1012;
    public static int MSG_START_DOWNLOAD = MSG_STOP_DOWNLOAD + 1;
    public static int MSG_QUIT = MSG_STOP_DOWNLOAD + 2;
    
    public static int MSG_DL_FAILURE = 1015;
    public static int MSG_DL_FINISHED = 1016;
    public static int MSG_DL_INVALIDURL = MSG_DL_FINISHED + 1;
    
    public static int MSG_DL_USER_CANCELED = MSG_DL_FINISHED + 2;
    public static int MSG_DL_PROGRESS = MSG_DL_FINISHED + 3;
    void setURL(String url, String key, int dltype);
    void stop();
    void destroy();
    boolean startDownload();
}
