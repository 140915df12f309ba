/*
 * Device facts for the statistics code: the SDK level from Build, a CPU name read from
 * /proc/cpuinfo with Build.HARDWARE as the fallback, and whether a service class is running, asked
 * of ActivityManager.
 */
package com.taobao.statistic.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class AndroidVersion {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The processor named in /proc/cpuinfo ("Hardware", "Processor" or "model name"), else the
     * board's hardware name.
     */
    public static String getCpuName() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only the first matching line counts, and its colon must come after at least
                    // one character, so a line like "Hardware\t: X" gives "X".
                    if ((line.startsWith("Hardware") || line.startsWith("Processor") || line.startsWith("model name"))
                            && line.indexOf(':') > 0) {
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            } finally {
                // Runs on the early return too, so the file is closed whichever way the loop ends.
                reader.close();
            }
        } catch (Exception e) {
            // no cpuinfo to read
        }
        // Reached when no line matched or any exception was thrown, including a missing file.
        return Build.HARDWARE;
    }

    public static boolean isServiceRunning(Context context, String className) {
        if (context == null || StringUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked; on newer Android releases the platform
        // returns only the caller's own services here.
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(100);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // Compares the full class name exactly, so a simple name never matches.
                if (className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
