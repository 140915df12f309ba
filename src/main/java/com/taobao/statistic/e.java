/*
 * Each static method forwards one call to the inherited TBStatistic method with the same purpose
 * and returns its result unchanged. a() and a(String) differ only in their arguments, so the
 * overload chosen depends on the argument list.
 */
package com.taobao.statistic;

import android.content.Context;

/**
 * The statistics facade (TBS) under the names the app calls; updateUserAccount is the name
 * TBUserTrackProxy looks up by reflection. All lead to TBStatistic.
 */
public class e extends TBStatistic {

    /** Turns the log on; before init. */
    public static void b() {
        enableLog();
    }

    public static void a(String appKey, String appSecret) {
        setKey2(appKey, appSecret);
    }

    public static void b(String channel) {
        setChannel2(channel);
    }

    /** Starts the SDK on its own thread; the listener hears the init result (0 = success). */
    public static void a(Context context, w listener) {
        start2(context, listener);
    }

    public static void a() {
        uninit2();
    }

    /** The signed-in user's nick; "" on logout. */
    public static boolean a(String nick) {
        // Same effect as updateUserAccount below; both names reach one method.
        return updateUserAccount(nick);
    }

    public static boolean updateUserAccount(String nick) {
        return updateUserAccount2(nick);
    }
}
