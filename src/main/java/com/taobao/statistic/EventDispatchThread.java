/*
 * Background consumer for EventDispatcher. It sleeps on the shared lock object while the owner's
 * pendingEvents is empty and wakes on the notify that dispatch sends after each add. Each round it
 * copies and clears the list under the list's own monitor, then writes every event to TraceEncoder
 * and recycles it. After requestExit it keeps looping until the list is empty, so queued events
 * are still written.
 */
package com.taobao.statistic;

import java.util.ArrayList;

class EventDispatchThread extends Thread
{
    final EventDispatcher owner;
    private volatile boolean exitRequested;
    /**
     * Monitor shared with EventDispatcher.dispatch. Waiting and notifying both synchronize on this
     * same object.
     */
    public volatile Integer lock;
    
    EventDispatchThread(final EventDispatcher owner) {
        super();
        this.exitRequested = false;
        this.lock = new Integer(1);
        this.owner = owner;
    }
    
    /**
     * Waits up to 100 ms for the thread to end, then sets the exit flag and wakes a waiting run
     * loop.
     */
    public void requestExit(final boolean b) {
        try {
            this.join(100L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
            ExceptionReporter.reportException(ex);
        }
        Logger.info("EventDispatchThread", "doExit-Continue");
        this.exitRequested = true;
        synchronized (this.lock) {
            this.lock.notify();
            Logger.info("EventDispatchThread", "doExit-Notify");
        }
    }
    
    @Override
    public void run() {
        // keeps running until an exit is requested and the queue is drained
        while (!this.exitRequested || this.owner.pendingEvents.size() != 0) {
            if (this.owner.pendingEvents.size() == 0) {
                synchronized (this.lock) {
                    // Size is checked again after each wake-up. An exit request breaks out even
                    // when the list is empty.
                    while (this.owner.pendingEvents.size() == 0) {
                        try {
                            this.lock.wait();
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                            ExceptionReporter.reportException(ex);
                        }
                        if (this.exitRequested) {
                            break;
                        }
                    }
                }
            }
            ArrayList list = null;
            synchronized (this.owner.pendingEvents) {
                if (this.owner.pendingEvents.size() > 0) {
                    // A copy is taken and the list cleared under the lock, so writing happens
                    // outside it and dispatch can keep adding.
                    list = (ArrayList)this.owner.pendingEvents.clone();
                    this.owner.pendingEvents.clear();
                }
            }
            if (list != null && list.size() > 0) {
                for (final EventItem e : (ArrayList<EventItem>)list) {
                    TraceEncoder.getInstance().writeEvent(e.getEventId(), e.getEventType(), e.getLabel(), e.getParam1(), e.getParam2(), e.getExtras());
                    EventItemPool.getInstance().recycle(e);
                }
            }
        }
        Logger.info("EventDispatchThread", "run-Done");
    }
}
