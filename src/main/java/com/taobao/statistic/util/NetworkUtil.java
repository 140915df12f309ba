/*
 * Reads the active network from ConnectivityManager and reports whether it is connected, or
 * describes it as an {access, subtype} pair of display strings. A null context, a missing service
 * or no active network all fall through to the same not-connected result, so callers never see
 * null. getAccessType and getNetworkType return the same pair under other names.
 */
package com.taobao.statistic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        // A null context short-circuits to null here, so both public methods treat it like having
        // no network.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * {access, subtype}: "Wi-Fi" or "2G/3G" (with the mobile subtype such as "EDGE"), another
     * network's type name, or "Unknown" without a network.
     */
    public static String[] getAccessInfo(Context context) {
        // A new array on each call, so callers may change it freely; both slots stay "Unknown"
        // while disconnected.
        String[] access = { "Unknown", "Unknown" };
        NetworkInfo info = activeNetwork(context);
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                access[0] = "Wi-Fi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                access[0] = "2G/3G";
                // Only the mobile branch fills the subtype; on Wi-Fi or another network it stays
                // "Unknown".
                if (!StringUtils.isEmpty(info.getSubtypeName())) {
                    access[1] = info.getSubtypeName();
                }
            } else if (!StringUtils.isEmpty(info.getTypeName())) {
                access[0] = info.getTypeName();
            }
        }
        return access;
    }

    /**
     * The same pair as getAccessInfo.
     */
    public static String[] getAccessType(Context context) {
        return getAccessInfo(context);
    }

    public static String[] getNetworkType(Context context) {
        return getAccessInfo(context);
    }
}
