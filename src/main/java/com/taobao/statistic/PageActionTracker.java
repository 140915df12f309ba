/*
 * Lazily created singleton that turns page events into short action strings and adds them to its
 * ActionCache base, configured with a maximum length of 1024 and a maximum size of 50.
 * recordAction maps an event code to text, and joinActions asks the cache for up to maxItems
 * recent actions with a comma separator.
 */
package com.taobao.statistic;

import com.taobao.statistic.library.ActionCache;

import java.util.concurrent.locks.ReentrantLock;

class PageActionTracker extends ActionCache
{

    private final String separator = ",";
    private final int maxItems = 50;

    private PageActionTracker()
    {
        setMaxLength( 1024 );
        setMaxSize( 50 );
    }

    static PageActionTracker getInstance()
    {
        // The second check under the lock keeps two threads that both pass the first test from
        // creating two instances.
        if( instance == null )
        {
            try
            {
                lock.lock();
                if( instance == null )
                {
                    instance = new PageActionTracker();
                }
            }
            finally
            {
                lock.unlock();
            }
        }
        return instance;
    }

    void recordAction( String fullPageName, int actionType, String arg1, String arg2, String actionArgs, String... args )
    {
        String tmpAction = "";
        // Codes other than 2001, 2101, 2102 and 1010 leave tmpAction empty and the empty string is
        // still added; e.g. 2102 with arg1 "tab" and actionArgs "3" records "Selected:tab
        // index:3".
        switch (actionType)
        {
        case 2001:
            tmpAction = "EnterPage:" + fullPageName;
            break;
        case 2101:
            tmpAction = "-:" + arg1;
            break;
        case 2102:
            tmpAction = "Selected:" + arg1 + " index:" + actionArgs;
            break;
        case 1010:
            tmpAction = "ToBackground";
            break;
        }
        addAction( tmpAction );
    }

    String joinActions()
    {
        return getRecentActions( maxItems, separator );
    }

    private static PageActionTracker instance = null;
    private static ReentrantLock lock = new ReentrantLock();
}
