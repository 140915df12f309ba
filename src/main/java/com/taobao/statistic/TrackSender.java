/*
 * Both overloads pass their arguments straight to Statistics.commitEvent, adding nothing and
 * returning nothing.
 */
package com.taobao.statistic;

/**
 * Commits an event from inside the SDK (crash records, upload results) like any other.
 */
class TrackSender {

    static void send(String page, int eventId, Object arg1) {
        Statistics.getInstance().commitEvent(page, eventId, arg1);
    }

    static void send(String page, int eventId, Object arg1, Object arg2, Object arg3, String... keyValues) {
        Statistics.getInstance().commitEvent(page, eventId, arg1, arg2, arg3, keyValues);
    }
}
