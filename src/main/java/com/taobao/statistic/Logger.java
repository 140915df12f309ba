/*
 * Adds a "[TBStatistic] " prefix and passes messages to the library logger's log with a level
 * number. info, warn and error log only while the debug flag is set, which starts false and is
 * changed by setDebug, while info2 always logs.
 */
package com.taobao.statistic;

public class Logger extends com.taobao.statistic.library.Logger
{
    private static boolean debug;
    
    private static void logInternal(final int level, final String tag, final String message) {
        log(level, tag, "[TBStatistic] " + message);
    }
    
    /**
     * Logs whatever the debug flag says.
     */
    public static void info2(final String tag, final String message) {
        logInternal(1, tag, message);
    }
    
    static void setDebug(final boolean debug) {
        Logger.debug = debug;
    }
    
    public static void info(final String tag, final String message) {
        if (Logger.debug) {
            logInternal(3, tag, message);
        }
    }
    
    public static void warn(final String tag, final String message) {
        if (Logger.debug) {
            logInternal(4, tag, message);
        }
    }
    
    public static void error(final String tag, final String message) {
        if (Logger.debug) {
            logInternal(5, tag, message);
        }
    }
    
    static boolean isDebug() {
        return Logger.debug;
    }
    
    static {
        Logger.debug = false;
    }
}
