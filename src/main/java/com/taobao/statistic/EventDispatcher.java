/*
 * Entry point for events. dispatch queues an event for EventDispatchThread when dispatching is
 * enabled and TimestampSync is valid, and otherwise hands it to DelayEventItemPool. The thread is
 * created on the first queued event. stopThread asks it to drain and exit, and releaseThread drops
 * the reference so a later dispatch starts a new thread. reset clears the queue and forgets the
 * singleton.
 */
package com.taobao.statistic;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

class EventDispatcher
{
    private static EventDispatcher instance;
    private static ReentrantLock lock;
    private boolean enabled;
    private EventDispatchThread dispatchThread;
    /**
     * Read and cleared by EventDispatchThread. Any access must synchronize on this list.
     */
    ArrayList pendingEvents;
    
    static {
        EventDispatcher.instance = null;
        EventDispatcher.lock = new ReentrantLock();
    }
    
    private EventDispatcher() {
        this.enabled = true;
        this.dispatchThread = null;
        this.pendingEvents = new ArrayList();
    }
    
    static EventDispatcher getInstance() {
        if (EventDispatcher.instance == null) {
            try {
                EventDispatcher.lock.lock();
                if (EventDispatcher.instance == null) {
                    EventDispatcher.instance = new EventDispatcher();
                }
            }
            finally {
                EventDispatcher.lock.unlock();
            }
        }
        return EventDispatcher.instance;
    }
    
    /**
     * Also turns delay off in DelayEventItemPool whatever the value passed, so later delayed items
     * are written directly once the timestamp is valid.
     */
    void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        DelayEventItemPool.getInstance().disableDelay();
    }
    
    void dispatch(final EventItem e) {
        if (e != null) {
            StatConfig.getInstance().isDebug();
            if (this.enabled && TimestampSync.getInstance().isValid()) {
                synchronized (this.pendingEvents) {
                    this.pendingEvents.add(e);
                }
                // The thread is a daemon, so it does not keep the process alive.
                if (this.dispatchThread == null) {
                    (this.dispatchThread = new EventDispatchThread(this)).setName("Usaertrack:EventDispatchThread");
                    this.dispatchThread.setDaemon(true);
                    this.dispatchThread.start();
                }
                // Wakes the thread if it is waiting on an empty list.
                synchronized (this.dispatchThread.lock) {
                    this.dispatchThread.lock.notify();
                }
                return;
            }
            // events are held back until dispatching is allowed
            DelayEventItemPool.getInstance().addItem(e);
        }
        else {
            StatConfig.getInstance().isDebug();
        }
    }
    
    void reset() {
        if (this.pendingEvents != null) {
            this.pendingEvents.clear();
        }
        EventDispatcher.instance = null;
    }
    
    /**
     * Only signals exit. The thread reference is kept until releaseThread.
     */
    void stopThread() {
        if (this.dispatchThread != null) {
            this.dispatchThread.requestExit(true);
        }
    }
    
    void releaseThread() {
        this.dispatchThread = null;
    }
}
