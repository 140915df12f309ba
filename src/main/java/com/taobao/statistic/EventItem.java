/*
 * Mutable holder for one event: id, type, label, two parameters and extra strings. EventItemPool
 * reuses these objects, and set overwrites every field each time.
 */
package com.taobao.statistic;

class EventItem
{
    private String eventId;
    private int eventType;
    private String label;
    private String param1;
    private String param2;
    private String[] extras;
    
    /**
     * Placeholders are "-" for the strings, -1 for the type and null for extras, until set is
     * called.
     */
    EventItem() {
        this.eventId = "-";
        this.eventType = -1;
        this.label = "-";
        this.param1 = "-";
        this.param2 = "-";
        this.extras = null;
    }
    
    void set(final String eventId, final int eventType, final String label, final String param1, final String param2, final String... extras) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.label = label;
        this.param1 = param1;
        this.param2 = param2;
        // Stores the varargs array as given. It is null when a null array is passed, and empty
        // when no extras are given.
        this.extras = extras;
    }
    
    public String getEventId() {
        return this.eventId;
    }
    
    public int getEventType() {
        return this.eventType;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public String getParam1() {
        return this.param1;
    }
    
    public String getParam2() {
        return this.param2;
    }
    
    public String[] getExtras() {
        return this.extras;
    }
}
