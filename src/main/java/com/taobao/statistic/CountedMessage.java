/*
 * Value holder that pairs a tag, key and message with an occurrence count and the CrashHandler
 * that owns it; the count starts at 1 on construction and changes only through setCount, which
 * accepts any value.
 */
package com.taobao.statistic;

class CountedMessage
{

    final CrashHandler host;
    String tag;
    String key;
    int count;
    String message;

    public CountedMessage( CrashHandler handler, String tag, String message, String key )
    {
        host = handler;
        this.tag = tag;
        this.message = message;
        this.key = key;
        count = 1;
    }

    public void setCount( int count )
    {
        this.count = count;
    }

    public String getTag()
    {
        return tag;
    }

    public String getKey()
    {
        return key;
    }

    public int getCount()
    {
        return count;
    }

    public String getMessage()
    {
        return message;
    }
}
