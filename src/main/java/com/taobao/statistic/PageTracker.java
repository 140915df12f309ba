/*
 * Keeps the page and control state that page events are built from, plus the session JSON, with
 * nearly every method synchronized on the instance. setCurrentPage moves the current page into the
 * last-page slots and restarts the page clock. getPageDuration reads that clock and ends the page,
 * so a second call for the same page yields 0. init builds the session, and every later account or
 * network change rewrites all of it to TraceWriter. Kept key-values are stored once per key but
 * listed per class, so a later value for a key replaces the earlier one for every class that keeps
 * that key.
 */
package com.taobao.statistic;

import android.content.Context;

import com.taobao.statistic.library.connection.ConnectionChangeListener;
import com.taobao.statistic.util.JsonUtils;
import com.taobao.statistic.util.StringUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The pages: which name each activity class reports under, the current and the last page, their
 * start times and the last control clicked; and the session (the device, app and network facts of
 * BaseParameters and the user account) that TraceWriter sends ahead of every batch of traces.
 */
class PageTracker implements ConnectionChangeListener {
    /**
     * Created lazily by getInstance under instanceLock; reset sets it back to null, so the next
     * getInstance builds a fresh, empty tracker.
     */
    private static PageTracker instance = null;
    private static ReentrantLock instanceLock = new ReentrantLock();

    /**
     * Maps an activity class name to its reported page name; a null page name is stored as "", so
     * containsPage still reports the class.
     */
    private final HashMap<String, String> pageNames = new HashMap<String, String>();
    /**
     * For each activity class, the keys it keeps, in insertion order and without duplicates.
     */
    private final HashMap<String, ArrayList<String>> keptKeys = new HashMap<String, ArrayList<String>>();
    /**
     * The latest "key=value" string for each key, shared by all classes; unKeepKvs and removePage
     * never remove entries from it.
     */
    private final HashMap<String, String> keptKvs = new HashMap<String, String>();
    private String currentPageName = "";
    private String currentPageClassName = "";
    private String lastPageName = "";
    private String lastPageClassName = "";
    /**
     * The first class passed to setCurrentPage; it is set once and kept until the tracker is
     * reset.
     */
    private String entryPageClassName = "";
    /**
     * Starts true, so no page counts as active before the first setCurrentPage.
     */
    private boolean currentPageEnded = true;
    /**
     * Stays 0 until the first page starts, which getPageCost reports as a cost of 0.
     */
    private long pageStartTime = 0;
    private String currentControlName = "";
    /**
     * 0 means no control has been clicked on the current page, and getControlDuration then returns
     * 0.
     */
    private long controlStartTime = 0;
    private String lastLoadUrl = "";
    /**
     * Set by endCurrentPage and cleared only by clearBackgroundFlag.
     */
    private boolean inBackground = false;
    /**
     * 0 before init, so getSessionDuration returns 0 until then.
     */
    private long sessionStartTime = 0;
    /**
     * Null until init builds it; every session update is skipped while it is null.
     */
    private JSONObject session = null;

    /**
     * Double-checked creation: the unlocked test skips the lock once the tracker exists, and the
     * locked test stops two threads that both saw null from each building one.
     */
    static PageTracker getInstance() {
        if (instance == null) {
            try {
                instanceLock.lock();
                if (instance == null) {
                    instance = new PageTracker();
                }
            } finally {
                instanceLock.unlock();
            }
        }
        return instance;
    }

    /**
     * Starts the session and hands it to TraceWriter.
     */
    synchronized void init(Context context) {
        // Set before the session is built, so the duration counts from init even when building
        // fails and the session stays null.
        sessionStartTime = System.currentTimeMillis();
        session = BaseParameters.buildBaseParameters(context);
        if (session != null) {
            // An account stored in StatConfig by setUserAccount before init is copied into the new
            // session here.
            JsonUtils.putOverwrite(session, "user_account", StatConfig.getInstance().getSession().getUserAccount());
            writeSession();
        }
    }

    private void writeSession() {
        try {
            // Each call sends the whole serialized session, not just the field that changed.
            TraceWriter.getInstance().writeSession(session.toString().getBytes("UTF-8"), false);
        } catch (UnsupportedEncodingException e) {
            // getBytes(String) declares this checked exception; UTF-8 is a standard charset, so
            // the catch only satisfies the compiler.
            ExceptionReporter.reportException(e);
        }
    }

    void reset() {
        // Only the static reference is cleared; code still holding the old tracker keeps using its
        // state.
        instance = null;
    }

    synchronized boolean hasSession() {
        return session != null;
    }

    synchronized String getSessionString() {
        return session == null ? "" : session.toString();
    }

    synchronized void setUserAccount(String userAccount) {
        // Stored in StatConfig first, so an account set before init still reaches the session that
        // init builds.
        StatConfig.getInstance().getSession().setUserAccount(userAccount);
        if (session != null) {
            JsonUtils.putOverwrite(session, "user_account", userAccount);
            writeSession();
        }
    }

    @Override
    public synchronized void onConnectionChange(Context context, String access, String subtype) {
        // A network change that arrives before init is dropped here.
        if (session != null) {
            JsonUtils.putOverwrite(session, "access", access);
            JsonUtils.putOverwrite(session, "access_subtype", subtype);
            writeSession();
        }
    }

    synchronized long getSessionDuration() {
        // Milliseconds since init, or 0 before init.
        return sessionStartTime > 0 ? System.currentTimeMillis() - sessionStartTime : 0;
    }

    synchronized void putPageName(String className, String pageName) {
        pageNames.put(className, pageName == null ? "" : pageName);
    }

    /**
     * "" for a class without a page.
     */
    synchronized String getPageByClassName(String className) {
        String pageName = pageNames.get(className);
        return pageName == null ? "" : pageName;
    }

    synchronized boolean containsPage(String className) {
        return pageNames.containsKey(className);
    }

    synchronized void removePage(String className) {
        // The class's kept keys are forgotten, but their values stay in keptKvs.
        pageNames.remove(className);
        keptKeys.remove(className);
    }

    /**
     * The page shown now; the one before becomes the last page, and the first one is the entry page.
     */
    synchronized void setCurrentPage(String className, String pageName) {
        // Only the first call fills this: pages A then B leave the entry page at A.
        if (StringUtils.isEmpty(entryPageClassName)) {
            entryPageClassName = className;
        }
        // Order matters: the old current page must be copied to the last-page slots before it is
        // overwritten. For pages A then B, last becomes A and current becomes B.
        lastPageName = currentPageName;
        lastPageClassName = currentPageClassName;
        currentPageName = pageName;
        currentPageClassName = className;
        // A new page restarts the page clock and clears the clicked control, so control timing
        // never spans two pages.
        currentPageEnded = false;
        pageStartTime = System.currentTimeMillis();
        currentControlName = "";
        controlStartTime = 0;
    }

    synchronized String getCurrentPageName() {
        return currentPageName;
    }

    synchronized String getCurrentPageClassName() {
        return currentPageClassName;
    }

    synchronized String getEntryPageClassName() {
        return entryPageClassName;
    }

    synchronized String getLastPageName() {
        return lastPageName;
    }

    synchronized String getLastPageClassName() {
        return lastPageClassName;
    }

    synchronized boolean isCurrentPageEnded() {
        return currentPageEnded;
    }

    synchronized boolean isPageActive(String className) {
        // A page that was replaced, or that has ended, is not active.
        return !currentPageEnded && currentPageClassName.equals(className);
    }

    /**
     * The current page ends because the app went to the background.
     */
    synchronized void endCurrentPage() {
        // Ends the page without timing it, so a later getPageDuration for it returns 0.
        currentPageEnded = true;
        inBackground = true;
    }

    synchronized boolean wasInBackground() {
        return inBackground;
    }

    synchronized void clearBackgroundFlag() {
        inBackground = false;
    }

    synchronized long getPageStartTime() {
        return pageStartTime;
    }

    synchronized long getControlStartTime() {
        return controlStartTime;
    }

    /**
     * How long the page of this class has been shown; this ends it, so a page is timed once. 0 for a
     * page that is not the current one or has ended.
     */
    synchronized long getPageDuration(String className) {
        // Yields 0 for a page that has ended or for a class that is no longer current.
        if (currentPageEnded || !currentPageClassName.equals(className)) {
            return 0;
        }
        // Example: a page started at 1000 ms and read at 4500 ms gives 3500, and the page is
        // marked ended before the value is returned.
        currentPageEnded = true;
        return System.currentTimeMillis() - pageStartTime;
    }

    synchronized long getControlDuration(String className) {
        // Yields 0 if no control was clicked (start time 0) or another page is current. Unlike the
        // page duration, nothing is ended here, so repeated calls keep growing.
        if (controlStartTime <= 0 || !currentPageClassName.equals(className)) {
            return 0;
        }
        return System.currentTimeMillis() - controlStartTime;
    }

    synchronized long getPageCost() {
        // Counts from the last setCurrentPage even after the page has ended, unlike
        // getPageDuration.
        return pageStartTime > 0 ? System.currentTimeMillis() - pageStartTime : 0;
    }

    synchronized String getCurrentControlName() {
        return currentControlName;
    }

    synchronized void setCurrentControlName(String controlName) {
        currentControlName = controlName;
        // Each click restarts the control clock, so the control duration is the time since the
        // latest click.
        controlStartTime = System.currentTimeMillis();
    }

    synchronized String getLastLoadUrl() {
        return lastLoadUrl;
    }

    synchronized void setLastLoadUrl(String url) {
        lastLoadUrl = url;
    }

    private static String keyOf(String kv) {
        // The key is the text before the first '='. If there is no '=', or '=' is the first
        // character, the whole string is the key: "a=1" gives "a", and "=1" gives "=1".
        int eq = kv.indexOf('=');
        return eq > 0 ? kv.substring(0, eq) : kv;
    }

    /**
     * Key-values ("key=value") that every later event of the page of this class carries.
     */
    synchronized void keepKvs(String className, String... kvs) {
        // A null array is ignored, but an empty one still creates the class's key list.
        if (kvs == null) {
            return;
        }
        ArrayList<String> keys = keptKeys.get(className);
        if (keys == null) {
            keys = new ArrayList<String>();
            keptKeys.put(className, keys);
        }
        for (String kv : kvs) {
            if (!StringUtils.isEmpty(kv)) {
                // A later value for a key replaces the earlier one for every class that keeps it:
                // keeping "k=1" and then "k=2" leaves only "k=2".
                keptKvs.put(keyOf(kv), kv);
                // The contains check makes each key appear once, however often it is kept.
                if (!keys.contains(keyOf(kv))) {
                    keys.add(keyOf(kv));
                }
            }
        }
    }

    synchronized void unKeepKvs(String className, String... kvs) {
        ArrayList<String> keys = keptKeys.get(className);
        if (keys != null && kvs != null) {
            for (String kv : kvs) {
                if (!StringUtils.isEmpty(kv)) {
                    // Only the key is used, so "k=anything" unkeeps k; the stored value stays in
                    // keptKvs.
                    keys.remove(keyOf(kv));
                }
            }
        }
    }

    /**
     * null when the class keeps none.
     */
    synchronized String[] getKeptKeys(String className) {
        ArrayList<String> keys = keptKeys.get(className);
        // A list emptied by unKeepKvs is also reported as null.
        return keys == null || keys.isEmpty() ? null : keys.toArray(new String[keys.size()]);
    }

    synchronized String[] getKeptKvs(String[] keys) {
        ArrayList<String> kvs = new ArrayList<String>();
        // keys must be non-null, because the loop dereferences it; getKeptKeys returns null when a
        // class keeps nothing.
        for (String key : keys) {
            // Keys without a stored value are skipped, so the result can be shorter than keys, or
            // null.
            if (keptKvs.get(key) != null) {
                kvs.add(keptKvs.get(key));
            }
        }
        return kvs.isEmpty() ? null : kvs.toArray(new String[kvs.size()]);
    }
}
