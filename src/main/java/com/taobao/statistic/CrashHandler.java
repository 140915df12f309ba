/*
 * Catches crashes and records caught exceptions for the statistics SDK. init stores the context
 * and the restart settings, then registers the handler for the whole process. On an uncaught
 * exception it sends the stack trace, shuts statistics down, runs the callback, shows a toast,
 * waits restartDelay and then exits, or sets an alarm to relaunch the activity. A restart counter
 * and a crash switch are kept in SharedPreferences across launches. Exceptions the app catches go
 * to onCaughException, which counts them by stack-trace MD5 until reportCrashRecords sends and
 * clears them.
 */
package com.taobao.statistic;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.taobao.statistic.util.Md5HexUtils;
import com.taobao.statistic.util.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton handler. init must run first, since the restart, toast and preference steps all skip
 * when context is null.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly in the static block, so getInstance never returns null.
     */
    private static CrashHandler instance;
    Context context = null;
    /**
     * Stays 0 unless init gets a positive value. Then the stored count (0 or more) is never below
     * it, so no alarm is set and the counter is reset instead.
     */
    private int maxRestartCount;
    /**
     * Milliseconds from the exit until the relaunch alarm fires.
     */
    private int restartAlarmDelay;
    /**
     * Milliseconds uncaughtException sleeps after the toast starts and before exitApp runs.
     */
    private int restartDelay;
    /**
     * Built only when init has both a context and an activity. Null means the app exits without
     * relaunch and the exit text is shown.
     */
    private PendingIntent restartIntent;
    private String restartMessage;
    private String exitMessage;
    /**
     * Set when init gets a non-empty message. The restart text is then shown even when no restart
     * intent exists.
     */
    private boolean hasCustomMessage;

    private Callback callback;
    /**
     * Maps the MD5 hex of a truncated stack text to a CountedMessage. onCaughException fills it
     * and reportCrashRecords empties it.
     */
    private Hashtable crashRecords;

    static {
        CrashHandler.instance = new CrashHandler();
    }

    private CrashHandler() {
        this.callback = null;
        this.maxRestartCount = 0;
        this.restartIntent = null;
        this.restartDelay = 2000;
        this.restartAlarmDelay = 2000;
        this.restartMessage = "\u7a0b\u5e8f\u5f00\u4e2a\u5c0f\u5dee\uff0c\u6b63\u5728\u91cd\u65b0\u542f\u52a8";
        this.exitMessage = "\u7a0b\u5e8f\u5f00\u4e2a\u5c0f\u5dee\uff0c\u6b63\u5728\u9000\u51fa";
        this.hasCustomMessage = false;
        this.crashRecords = new Hashtable();
    }

    /**
     * Returns the stored count as it was before this crash, then writes it plus one. It returns -1
     * if there is no context. Example: with 1 stored it returns 1 and writes 2. commit writes
     * synchronously, so the value is saved before the process exits.
     */
    private int getAndIncrementRestartCount(final Context context) {
        int value = -1;
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("crashrestartcount", 0);
            value = sharedPreferences.getInt("usertrackstartedcount", 0);
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("usertrackstartedcount", value + 1);
            edit.commit();
        }
        return value;
    }

    /**
     * Sends one crash event straight away. The text is ex.toString() followed by "++" and each
     * frame, taken from the cause when there is one and from ex otherwise. Nothing is sent when
     * that frame array is empty or its first frame is null.
     */
    private void reportException(final Throwable ex) {
        if (ex != null) {
            Logger.info("uncaughtException", "ex isn't null.");
            Throwable cause = ex.getCause();
            if (cause == null) {
                cause = ex;
            }
            if (cause != null) {
                final StackTraceElement[] stackTrace = cause.getStackTrace();
                if (stackTrace.length > 0) {
                    String stackText;
                    String exceptionName = stackText = ex.toString();
                    for (final StackTraceElement stackTraceElement : stackTrace) {
                        stackText = String.valueOf(stackText) + "++" + stackTraceElement.toString();
                    }
                    if (stackTrace[0] != null) {
                        Logger.info("uncaughtException", "ste isn't null.");
                        String causeText = cause.toString();
                        // The name is taken from the cause's text. After "}:" it keeps the trimmed
                        // rest, otherwise the text before the first colon. Example:
                        // "java.lang.IllegalStateException: bad" gives
                        // "java.lang.IllegalStateException". With no colon the whole text is kept.
                        final int index = causeText.indexOf("}:");
                        if (index > 0) {
                            exceptionName = causeText.substring(index + 2).trim();
                        }
                        else {
                            final int index2 = causeText.indexOf(":");
                            exceptionName = causeText;
                            if (index2 > 0) {
                                exceptionName = causeText.substring(0, index2);
                            }
                        }
                        // Texts longer than 8500 characters are cut to their first 8499 before
                        // hashing, so the MD5 identifies the truncated text.
                        if (stackText.length() > 8500) {
                            stackText = stackText.substring(0, 8499);
                        }
                        final String md5HexOfString = Md5HexUtils.md5HexOfString(stackText);
                        // The joined page-action history is sent beside the stack trace.
                        final String joinActions = PageActionTracker.getInstance().joinActions();
                        // crashes raised inside the statistics SDK itself get their own event id
                        if (stackText.contains("com.taobao.statistic")) {
                            TrackSender.send("CrashHandler", 6001, md5HexOfString, exceptionName, null, "StackTrace=====>" + stackText, "OperatorHistory=====>" + joinActions);
                            return;
                        }
                        TrackSender.send("CrashHandler", 1, md5HexOfString, exceptionName, null, "StackTrace=====>" + stackText, "OperatorHistory=====>" + joinActions);
                    }
                    else {
                        Logger.info("uncaughtException", "ste is null.");
                    }
                }
            }
        }
    }

    /**
     * Puts the restart counter back to 0, so the next run of crashes may relaunch again up to
     * maxRestartCount.
     */
    private void clearRestartCount(final Context context) {
        if (context != null) {
            final SharedPreferences.Editor edit = context.getSharedPreferences("crashrestartcount", 0).edit();
            edit.putInt("usertrackstartedcount", 0);
            edit.commit();
        }
    }

    static CrashHandler getInstance() {
        return CrashHandler.instance;
    }

    /**
     * Writes 1 to the crash switch. On the next launch, init sees it, flushes the stored
     * statistics and calls disableCrashSwitch.
     */
    private void enableCrashSwitch(final Context context) {
        if (context != null) {
            final SharedPreferences.Editor edit = context.getSharedPreferences("crashrestartswitch", 0).edit();
            edit.putInt("usertrackcrashswitch", 1);
            edit.commit();
            Logger.info("CrashHandler", "crashSwitchOn.");
        }
    }

    private void disableCrashSwitch(final Context context) {
        if (context != null) {
            final SharedPreferences.Editor edit = context.getSharedPreferences("crashrestartswitch", 0).edit();
            edit.putInt("usertrackcrashswitch", 0);
            edit.commit();
            Logger.info("CrashHandler", "crashSwitchOff.");
        }
    }

    /**
     * Picks the text and shows it on a separate ToastThread. The crashing thread then goes on to
     * sleep restartDelay, and nothing happens without a context.
     */
    private void showErrorToast() {
        if (this.context != null) {
            Logger.info("CrashHandler", "Show Error Toast");
            String text = null;
            if (this.hasCustomMessage) {
                text = this.restartMessage;
            }
            else if (this.restartIntent != null) {
                text = this.restartMessage;
            }
            else {
                text = this.exitMessage;
            }
            new ToastThread(this, text).start();
        }
    }

    /**
     * True only when a context exists and the stored switch equals exactly 1. A missing value
     * reads as 0.
     */
    private boolean isCrashSwitchOn(final Context context) {
        return context != null && context.getSharedPreferences("crashrestartswitch", 0).getInt("usertrackcrashswitch", 0) == 1;
    }

    /**
     * Ends the process in one of three ways. In debug mode, or without a restart intent or
     * context, it kills the process. Otherwise it sets an alarm while the restart count is under
     * the limit, and past the limit it clears the count and exits.
     */
    private void exitApp() {
        if (StatConfig.getInstance().isDebug() || this.restartIntent == null || this.context == null) {
            Logger.info("CrashHandler", "OnCrashCaught false");
            Process.killProcess(Process.myPid());
            Logger.info("CrashHandler", "exit");
            System.exit(1);
        }
        else if (this.getAndIncrementRestartCount(this.context) < this.maxRestartCount) {
            // relaunch the app through an alarm until the restart limit is reached
            ((AlarmManager)this.context.getSystemService("alarm")).set(1, System.currentTimeMillis() + this.restartAlarmDelay, this.restartIntent);
            System.exit(1);
        }
        else {
            this.clearRestartCount(this.context);
            System.exit(1);
        }
    }

    /**
     * Each argument replaces its default only when valid: the count only if above 0, each delay
     * only if 0 or more, the message only if non-empty. This means passing -1 or null keeps the
     * defaults.
     */
    CrashHandler init(final Context context, final Activity activity, final int restartDelay, final int restartAlarmDelay, final String message, final int maxRestartCount) {
        this.context = context;
        if (maxRestartCount > 0) {
            this.maxRestartCount = maxRestartCount;
        }
        if (this.context != null && activity != null) {
            // The relaunch intent is a copy of the activity's current intent, wrapped as an
            // immutable PendingIntent.
            this.restartIntent = PendingIntent.getActivity(activity.getBaseContext(), 0, new Intent(activity.getIntent()), PendingIntent.FLAG_IMMUTABLE);
        }
        if (restartDelay >= 0) {
            this.restartDelay = restartDelay;
        }
        if (restartAlarmDelay >= 0) {
            this.restartAlarmDelay = restartAlarmDelay;
        }
        if (!StringUtils.isEmpty(message)) {
            this.restartMessage = message;
            this.hasCustomMessage = true;
        }
        // A switch left on by a crash in debug mode makes this start flush the stored statistics
        // once, then turn the switch off.
        if (this.isCrashSwitchOn(context)) {
            Logger.info("CrashHandler", "Start to flush trace then upload after application restart.");
            Statistics.getInstance().flush();
            this.disableCrashSwitch(context);
        }
        // Replaces the process-wide default handler, so any thread without its own handler ends up
        // in uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
        return this;
    }

    /**
     * The callback's onTrigger runs during a crash, after statistics are shut down and before the
     * toast.
     */
    void setCallback(final Callback callback) {
        this.callback = callback;
    }

    /**
     * Sends one event per stored record with its repeat count. Event id 6002 is used when the
     * stored text mentions the SDK package and 2 otherwise. The table is then cleared, including
     * records skipped for empty keys.
     */
    void reportCrashRecords() {
        if (this.crashRecords != null) {
            final Enumeration<String> keys = (Enumeration<String>)this.crashRecords.keys();
            if (keys != null) {
                while (keys.hasMoreElements()) {
                    final String nextElement = keys.nextElement();
                    if (!StringUtils.isEmpty(nextElement)) {
                        final CountedMessage countedMessage = (CountedMessage)this.crashRecords.get(nextElement);
                        if (countedMessage != null) {
                            if (countedMessage.getMessage() != null && countedMessage.getMessage().contains("com.taobao.statistic")) {
                                TrackSender.send("CrashHandler", 6002, nextElement, countedMessage.getKey(), Integer.valueOf(countedMessage.getCount()), "StackTrace=====>" + countedMessage.getMessage(), "OperatorHistory=====>" + countedMessage.getTag());
                            }
                            else {
                                TrackSender.send("CrashHandler", 2, nextElement, countedMessage.getKey(), Integer.valueOf(countedMessage.getCount()), "StackTrace=====>" + countedMessage.getMessage(), "OperatorHistory=====>" + countedMessage.getTag());
                            }
                        }
                    }
                }
            }
            this.crashRecords.clear();
        }
    }

    /**
     * Builds the name, text and MD5 as reportException does but sends nothing. The record is
     * stored for reportCrashRecords, and the full text is logged in debug mode.
     */
    void onCaughException(final Throwable ex) {
        if (ex != null) {
            Logger.info("onCaughException", "ex isn't null.");
            Throwable cause = ex.getCause();
            if (cause == null) {
                cause = ex;
            }
            if (cause != null) {
                final StackTraceElement[] stackTrace = cause.getStackTrace();
                if (stackTrace != null && stackTrace.length > 0) {
                    String stackText = ex.toString();
                    for (final StackTraceElement stackTraceElement : stackTrace) {
                        stackText = String.valueOf(stackText) + "++" + stackTraceElement.toString();
                    }
                    if (stackTrace[0] != null) {
                        Logger.info("onCaughException", "ste isn't null.");
                        String exceptionName;
                        if ((exceptionName = cause.toString()) != null) {
                            final int index = exceptionName.indexOf("}:");
                            if (index > 0) {
                                exceptionName = exceptionName.substring(index + 2).trim();
                            }
                            else {
                                final int index2 = exceptionName.indexOf(":");
                                if (index2 > 0) {
                                    exceptionName = exceptionName.substring(0, index2);
                                }
                            }
                        }
                        if (stackText.length() > 8500) {
                            stackText = stackText.substring(0, 8499);
                        }
                        final String md5HexOfString = Md5HexUtils.md5HexOfString(stackText);
                        final String joinActions = PageActionTracker.getInstance().joinActions();
                        // identical stack traces are counted under their MD5 instead of stored twice
                        if (!StringUtils.isEmpty(md5HexOfString)) {
                            // Example: catching the same exception three times leaves one record,
                            // whose count grew by one on each repeat after the first.
                            if (this.crashRecords.containsKey(md5HexOfString)) {
                                final CountedMessage countedMessage = (CountedMessage)this.crashRecords.get(md5HexOfString);
                                if (countedMessage != null) {
                                    countedMessage.setCount(countedMessage.getCount() + 1);
                                }
                            }
                            else {
                                this.crashRecords.put(md5HexOfString, new CountedMessage(this, exceptionName, stackText, joinActions));
                            }
                        }
                        if (StatConfig.getInstance().isDebug()) {
                            Logger.info("onCaughException", String.format("md5:%s\nexception:%s\nstacktrace:%s\noperatorhistory:%s\n", md5HexOfString, exceptionName, stackText, joinActions));
                        }
                    }
                    else {
                        Logger.info("onCaughException", "ste is null.");
                    }
                }
            }
        }
    }

    /**
     * Order matters here. The crash event is sent before uninit2 shuts statistics down, and the
     * toast thread is started before the sleep and exit.
     */
    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // Only debug runs set the switch that makes the next init flush.
        if (StatConfig.getInstance().isDebug()) {
            this.enableCrashSwitch(this.context);
        }
        this.reportException(ex);
        if (StatConfig.getInstance().isReady()) {
            ex.printStackTrace();
        }
        TBStatistic.uninit2();
        Logger.info("CrashHandler", "Uninit Complete");
        if (this.callback != null) {
            this.callback.onTrigger();
        }
        this.showErrorToast();
        try {
            Thread.sleep(this.restartDelay);
        }
        catch (InterruptedException ex2) {
            ex2.printStackTrace();
            ExceptionReporter.reportException(ex2);
        }
        this.exitApp();
    }
}
