/*
 * Static checks of connectivity and the SIM through system services; each call reads the state
 * afresh, and isNetworkAvailable also refreshes the proxy flag.
 */
package android.taobao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network and SIM state.
 */
public class NetWork {

	/**
	 * True while an HTTP proxy is set (the JVM setting http.proxyHost); then connections go through
	 * it by host name. Refreshed by every isNetworkAvailable call.
	 */
	public static boolean proxy = proxySet();

	private static boolean proxySet() {
		String host = System.getProperty("http.proxyHost");
		return host != null && host.length() > 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		proxy = proxySet();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service, nothing is reported as available.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Gives false both when there is no active network and when the active one is still
		// connecting.
		return info != null && info.isConnected();
	}

	/**
	 * The network service provider of the SIM: 1 China Mobile, 2 China Unicom, 3 China Telecom,
	 * -2 another or unknown operator, -1 no SIM. imsi may be null, then the SIM's own is used.
	 */
	public static int getNSP(Context context, String imsi) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// An absent SIM wins over any imsi passed in, giving -1.
		if (tm == null || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
			return -1;
		String op = imsi;
		if (op == null) {
			op = tm.getSimOperator();
			if (op == null || op.length() == 0)
				op = PhoneInfo.getOriginalImsi(context);
		}
		if (op == null || op.length() < 5)
			return -2;
		// Only the first five characters count: "46001" followed by anything gives 2.
		String code = op.substring(0, 5);
		if (code.equals("46000") || code.equals("46002") || code.equals("46007"))
			return 1;
		if (code.equals("46001") || code.equals("46006"))
			return 2;
		if (code.equals("46003") || code.equals("46005") || code.equals("46011"))
			return 3;
		return -2;
	}

	/** TelephonyManager's SIM state; 0 is unknown. */
	public static int getSimState(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState();
	}
}
