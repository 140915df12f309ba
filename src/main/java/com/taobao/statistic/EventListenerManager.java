/*
 * Forwards each committed event unchanged, on the caller's thread, to the page action tracker
 * through one eagerly created shared instance.
 */
package com.taobao.statistic;

/**
 * Hears every committed event; the page actions go to PageActionTracker, whose history the crash
 * reports carry.
 */
class EventListenerManager {
    private static final EventListenerManager instance = new EventListenerManager();

    static EventListenerManager getInstance() {
        return instance;
    }

    void notifyEvent(String page, int eventId, String arg1, String arg2, String arg3, String[] keyValues) {
        PageActionTracker.getInstance().recordAction(page, eventId, arg1, arg2, arg3, keyValues);
    }
}
