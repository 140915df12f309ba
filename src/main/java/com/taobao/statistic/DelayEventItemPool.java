/*
 * Holds events that come in while dispatching is held back, either because delay is on or because
 * TimestampSync is not yet valid. Once delay is off and the timestamp is valid, addItem writes
 * events straight to TraceEncoder and doMode drains the queue, recycles the items and flushes
 * Statistics. collectMessages encodes the queued events without removing them. itemLock guards the
 * queue, and lock guards creation of the singleton.
 */
package com.taobao.statistic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class DelayEventItemPool implements ModeHandler
{
    private static DelayEventItemPool instance;
    private Vector pendingItems;
    private static ReentrantLock lock;
    private static ReentrantLock itemLock;
    /**
     * Starts true. Only disableDelay clears it, and nothing here sets it back.
     */
    private boolean delayEnabled;
    
    static {
        DelayEventItemPool.instance = null;
        DelayEventItemPool.lock = new ReentrantLock();
        DelayEventItemPool.itemLock = new ReentrantLock();
    }
    
    private DelayEventItemPool() {
        this.pendingItems = new Vector();
        this.delayEnabled = true;
    }
    
    /**
     * Double-checked creation under lock. After reset nulls the instance, the next call builds a
     * new pool with delay on again.
     */
    static DelayEventItemPool getInstance() {
        if (DelayEventItemPool.instance == null) {
            try {
                DelayEventItemPool.lock.lock();
                if (DelayEventItemPool.instance == null) {
                    DelayEventItemPool.instance = new DelayEventItemPool();
                }
            }
            finally {
                DelayEventItemPool.lock.unlock();
            }
        }
        return DelayEventItemPool.instance;
    }
    
    /**
     * Writes at once only if delay is off and the timestamp is valid. Otherwise it queues the
     * item, skipping an item already queued.
     */
    void addItem(final EventItem eventItem) {
        if (eventItem != null) {
            if (!this.delayEnabled && TimestampSync.getInstance().isValid()) {
                TraceEncoder.getInstance().writeEvent(eventItem.getEventId(), eventItem.getEventType(), eventItem.getLabel(), eventItem.getParam1(), eventItem.getParam2(), eventItem.getExtras());
            }
            else {
                try {
                    DelayEventItemPool.itemLock.lock();
                    // EventItem has no equals override, so only the same object counts as a
                    // duplicate.
                    if (!this.pendingItems.contains(eventItem)) {
                        Logger.info("DelayEventItemPool", "addItem");
                        this.pendingItems.add(eventItem);
                    }
                }
                finally {
                    DelayEventItemPool.itemLock.unlock();
                }
            }
        }
    }
    
    /**
     * Drops queued items without writing or recycling them, and forgets the singleton.
     */
    void reset() {
        if (this.pendingItems != null) {
            this.pendingItems.clear();
        }
        DelayEventItemPool.instance = null;
    }
    
    void disableDelay() {
        this.delayEnabled = false;
    }
    
    @Override
    public void doMode() {
        try {
            DelayEventItemPool.itemLock.lock();
            // Leaves items queued while delay is enabled or the timestamp is invalid.
            if (this.delayEnabled || !TimestampSync.getInstance().isValid()) {
                return;
            }
            Logger.info("DelayEventItemPool", "doMore");
            final Iterator<EventItem> iterator = this.pendingItems.iterator();
            while (iterator.hasNext()) {
                final EventItem eventItem = iterator.next();
                TraceEncoder.getInstance().writeEvent(eventItem.getEventId(), eventItem.getEventType(), eventItem.getLabel(), eventItem.getParam1(), eventItem.getParam2(), eventItem.getExtras());
                // recycle only takes back items that EventItemPool itself handed out.
                EventItemPool.getInstance().recycle(eventItem);
            }
            this.pendingItems.clear();
            // Flushes once after the whole queue is written.
            Statistics.getInstance().flush();
        }
        finally {
            DelayEventItemPool.itemLock.unlock();
        }
    }
    
    /**
     * Returns null when nothing is queued. Otherwise it returns encoded strings using the mapped
     * event id, leaving out items whose encoding is null. The queue itself is left unchanged.
     */
    ArrayList collectMessages() {
        ArrayList list = null;
        ArrayList result = null;
        try {
            DelayEventItemPool.itemLock.lock();
            if (this.pendingItems.size() > 0) {
                list = new ArrayList(this.pendingItems.size());
                final Iterator<EventItem> iterator = this.pendingItems.iterator();
                while (true) {
                    result = list;
                    if (!iterator.hasNext()) {
                        break;
                    }
                    final EventItem eventItem = iterator.next();
                    final String message = TraceEncoder.encode(ConfigHolder.getInstance().mapEventId(eventItem.getEventId()), eventItem.getEventType(), eventItem.getLabel(), eventItem.getParam1(), eventItem.getParam2(), eventItem.getExtras());
                    if (message == null) {
                        continue;
                    }
                    list.add(message);
                }
            }
        }
        finally {
            DelayEventItemPool.itemLock.unlock();
        }
        return result;
    }
}
