/*
 * Static entry points that forward to the Statistics singleton. start2 sets the context and marks
 * the config started before starting StartupThread. start2 therefore returns before startup
 * finishes, and progress goes through the listener. CrashHandler calls uninit2 while handling a
 * crash.
 */
package com.taobao.statistic;

import android.content.Context;

public class TBStatistic
{
    public static void uninit2() {
        Statistics.getInstance().uninit();
    }
    
    public static void start2(final Context context, final ProgressListener progressListener) {
        Statistics.getInstance().setContext(context);
        StatConfig.getInstance().markStarted();
        new StartupThread(progressListener).start();
    }
    
    public static void setKey2(final String key, final String value) {
        Statistics.getInstance().setKey(key, value);
    }
    
    public static boolean updateUserAccount2(final String userAccount) {
        return Statistics.getInstance().updateUserAccount(userAccount);
    }
    
    public static void enableLog() {
        Statistics.getInstance().turnLog();
    }
    
    public static void setChannel2(final String channel) {
        Statistics.getInstance().setChannel(channel);
    }
}
