/*
 * Keeps process-wide settings as plain static fields without locking, and the SDK's classes read
 * them.
 */
package android.taobao.common;

import android.content.Context;

/**
 * Settings shared by the SDK's classes.
 */
public class TaoSDK {

	public static class SDKGlobal {
		/** Base URL of the mtop API that the SDK's requests go to. */
		public static String sApiBaseUrl;
		/** The application's key on the API. */
		public static String sAppkey;
		/** The application context. */
		public static Context sContext;
		/** The version name used in the TTID; found on first use when not set. */
		public static String sVersion;
	}
}
