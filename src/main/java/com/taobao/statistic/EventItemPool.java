/*
 * Reuses EventItem objects. obtain hands out an idle item or a new one and records it as in use,
 * and recycle moves an in-use item back to idle and then may trim the idle list. Both methods
 * synchronize on the pool, and the static lock guards only creation of the singleton.
 */
package com.taobao.statistic;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

class EventItemPool
{
    private static EventItemPool instance;
    private Vector inUse;
    private Vector idle;
    private long lastTrimTime;
    private static ReentrantLock lock;
    
    static {
        EventItemPool.instance = null;
        EventItemPool.lock = new ReentrantLock();
    }
    
    private EventItemPool() {
        this.inUse = new Vector();
        this.idle = new Vector();
        this.lastTrimTime = 0L;
    }
    
    static EventItemPool getInstance() {
        if (EventItemPool.instance == null) {
            try {
                EventItemPool.lock.lock();
                if (EventItemPool.instance == null) {
                    EventItemPool.instance = new EventItemPool();
                }
            }
            finally {
                EventItemPool.lock.unlock();
            }
        }
        return EventItemPool.instance;
    }
    
    // drops half of the idle items once the idle pool grows well beyond the items in use
    private void trimIdlePool() {
        // Trims only when all three hold: more than 10 idle, more than 15000 ms since
        // lastTrimTime, and idle more than twice in-use. Example: 30 idle and 5 in use removes 15
        // from the front. A clock that went backwards resets lastTrimTime.
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis < this.lastTrimTime) {
            this.lastTrimTime = currentTimeMillis;
        }
        if (this.idle.size() > 10 && currentTimeMillis - this.lastTrimTime > 15000L && this.idle.size() > this.inUse.size() * 2) {
            int removed = 0;
            for (int half = this.idle.size() / 2, i = 0; i < half; ++i) {
                int count = removed;
                if (this.idle.size() > 0) {
                    this.idle.remove(0);
                    count = removed + 1;
                }
                removed = count;
            }
        }
    }
    
    /**
     * Items the pool did not hand out are ignored, though trimming is still checked.
     */
    synchronized void recycle(final EventItem eventItem) {
        if (eventItem != null) {
            if (this.inUse.contains(eventItem)) {
                if (!this.idle.contains(eventItem)) {
                    this.idle.add(eventItem);
                }
                this.inUse.remove(eventItem);
            }
            this.trimIdlePool();
        }
    }
    
    /**
     * Takes the oldest idle item first. Either way, the item is added to inUse before it is
     * returned.
     */
    synchronized EventItem obtain() {
        EventItem eventItem = null;
        if (this.idle.size() > 0) {
            eventItem = (EventItem)this.idle.elementAt(0);
            this.inUse.add(eventItem);
            this.idle.remove(eventItem);
        }
        else {
            eventItem = new EventItem();
            this.inUse.add(eventItem);
        }
        return eventItem;
    }
}
