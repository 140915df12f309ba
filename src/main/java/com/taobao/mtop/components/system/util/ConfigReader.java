/*
 * Keeps a Config in the private "CONFIG" shared preferences and, run as a TimerTask, refreshes it
 * from the network. readConfig builds a Config from stored keys, with each constant here as the
 * fallback when a key is missing; writeConfig stores a Config back under the same keys. run
 * fetches a Config through an ApiConnector and hands it straight to writeConfig, so the next
 * readConfig sees the fetched values.
 */
package com.taobao.mtop.components.system.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.connector.ApiConnector;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.connectorhelper.ConfigConnHelper;
import com.taobao.mtop.components.system.domain.Config;

import java.util.TimerTask;

public class ConfigReader extends TimerTask {

	public static final String	CONFIG			= "CONFIG";
	public static final String LBS_INTERVAL = "600000";
	public static final String LBS_SWITCHER = "true";
	public static final String TBS_INTERVAL = "300000";
	public static final String TBS_SWITCHER = "true";
	public static final String TBS_UPSIZE = "5000";
	public static final String	GOODSPID		= "97";
	public static final String	SHOPSPID		= "98";
	private static final String	URL_MOBILE	= "1069099988";
	private static final String	URL_UNICOM	= "1069099988";
	private static final String	URL_TELCOM	= "1069099988";

	public static Config readConfig(Context context) {
		Config config = new Config();
		// Without a context only the five string fields above get the built-in defaults; pay_flow
		// and the LBS/TBS fields are not set here.
		if (context == null) {
			config.URL_MOBILE = URL_MOBILE;
			config.URL_UNICOM = URL_UNICOM;
			config.URL_TELCOM = URL_TELCOM;
			config.GOODSPID = GOODSPID;
			config.SHOPSPID = SHOPSPID;
		} else {
			SharedPreferences ref = context.getSharedPreferences(CONFIG,
					Context.MODE_PRIVATE);
			// A missing "payflow" key reads as 0.
			config.pay_flow = ref.getInt("payflow", 0);
			config.URL_MOBILE = ref.getString("cm", URL_MOBILE);
			config.URL_UNICOM = ref.getString("uc", URL_UNICOM);
			config.URL_TELCOM = ref.getString("ct", URL_TELCOM);
			config.GOODSPID = ref.getString("goodpid", GOODSPID);
			config.SHOPSPID = ref.getString("shoppid", SHOPSPID);
			config.LBS_INTERVAL = ref.getString("lbs_interval", LBS_INTERVAL);
			config.TBS_INTERVAL = ref.getString("tbs_interval", TBS_INTERVAL);
			config.TBS_SWITCHER = ref.getString("tbs_switcher", TBS_SWITCHER);
			config.LBS_SWITCHER = ref.getString("lbs_switcher", LBS_SWITCHER);
			config.TBS_UPSIZE= ref.getString("tbs_upsize", TBS_UPSIZE);
		}
        
		return config;

	}

	/**
	 * Needs a session whose getContext() returns a context. Null fields are skipped, so a
	 * previously stored key keeps its old value rather than being removed; pay_flow, a primitive,
	 * is always written.
	 */
	public static void writeConfig(Config config, TBSessionData session) {
		SharedPreferences.Editor ref = session.getContext().getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).edit();
		ref.putInt("payflow", config.pay_flow);
		if (config.URL_MOBILE != null)
			ref.putString("cm", config.URL_MOBILE);
		if (config.URL_UNICOM != null)
			ref.putString("uc", config.URL_UNICOM);
		if (config.URL_TELCOM != null)
			ref.putString("ct", config.URL_TELCOM);
		if (config.GOODSPID != null)
			ref.putString("goodpid", config.GOODSPID);
		if (config.SHOPSPID != null)
			ref.putString("shoppid", config.SHOPSPID);
		if (config.LBS_INTERVAL != null)
			ref.putString("lbs_interval", config.LBS_INTERVAL);
		if (config.LBS_SWITCHER != null)
			ref.putString("lbs_switcher", config.LBS_SWITCHER);
		if (config.TBS_INTERVAL != null)
			ref.putString("tbs_interval", config.TBS_INTERVAL);
		if (config.TBS_SWITCHER != null)
			ref.putString("tbs_switcher", config.TBS_SWITCHER);
		if (config.TBS_UPSIZE != null)
			ref.putString("tbs_upsize", config.TBS_UPSIZE);
		// commit writes synchronously, so the values are on disk before run returns.
		ref.commit();

	}

	private TBSessionData	session;

	public ConfigReader(TBSessionData session) {
		this.session = session;
	}

	@Override
	public void run() {
		// The helper is built with the session and asks for "smschannel" and "payflow".
		ApiConnector conn = new ApiConnector((Application) session
				.getApplicationContext(), "anclient", new ConfigConnHelper(
				session, new String[] { "smschannel", "payflow" }), null);
		// syncConnect blocks the timer thread until the request completes, and its result is cast
		// to Config.
		Config config = (Config) conn.syncConnect(null);
		writeConfig(config, session);

	}
}
