/*
 * Static page-tracking entry points in two naming sets, both ending in inherited StatLog methods.
 * The one-letter overloads forward to create, enter, leave, destroy and ctrlClicked, which in turn
 * call logValue, logMessage, endPage, destroyPage and logEvent. The three-argument ctrlClicked
 * skips StatLog and commits a custom event straight to Statistics.
 */
package com.taobao.statistic;

/**
 * The page facade under the names the app calls (a/b/c) and the names TBUserTrackProxy looks up by
 * reflection (create/enter/leave/destroy/ctrlClicked); both lead to StatLog.
 */
public class x extends StatLog {

    /** onCreate: the page name of an activity class. */
    public static void a(String className, String pageName) {
        create(className, pageName);
    }

    /** onResume. */
    public static void a(String className) {
        enter(className);
    }

    /** onPause. */
    public static void b(String className) {
        leave(className);
    }

    /** onDestroy. */
    public static void c(String className) {
        destroy(className);
    }

    /**
     * Told apart from a(String) by its CT parameter; it forwards to ctrlClicked.
     */
    public static void a(CT type, String label) {
        ctrlClicked(type, label);
    }

    public static void create(String className, String pageName) {
        logValue(className, pageName);
    }

    public static void enter(String className) {
        logMessage(className);
    }

    public static void leave(String className) {
        endPage(className);
    }

    public static void destroy(String className) {
        destroyPage(className);
    }

    public static void ctrlClicked(CT type, String label) {
        logEvent(type, label);
    }

    /** A click on the page given rather than the current one. */
    public static void ctrlClicked(String pageName, CT type, String label) {
        // Sends the CT's toString form as the event name, with false as the last argument.
        Statistics.getInstance().commitCustomEvent(pageName, type.toString(), label, false);
    }
}
