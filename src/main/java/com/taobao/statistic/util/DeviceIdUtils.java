/*
 * Produces device identifiers from the telephony service, with a generated id as fallback. getImei
 * first reads a cached value from the "imei" shared preferences. Failing that, it asks
 * TelephonyManager for the device id, and failing that, it calls generateRandomId. It writes any
 * newly obtained value back so later calls return it. getDeviceId2 and getSubscriberId2 query
 * TelephonyManager on every call and cache nothing.
 */
package com.taobao.statistic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Random;

public class DeviceIdUtils
{
	
	/**
	 * Builds a 15-character id from three parts. The first is the last 5 digits of the current
	 * time in milliseconds. The second is the first 6 characters of the device model with spaces
	 * removed; for example, "A B" becomes "AB0000". The third is 4 hex digits from a Random seeded
	 * with the same time.
	 */
	static String generateRandomId() {
		StringBuffer sb = new StringBuffer();
		long curTime = System.currentTimeMillis();
		// 时间戳的后5位
		String timeTmp = Long.toString(curTime);
		sb.append(timeTmp.substring(timeTmp.length() - 5));
		// 去掉空格的model名称, 不足6位补0
		StringBuffer modelSb = new StringBuffer();
		modelSb.append(Build.MODEL.replaceAll(" ", ""));
		while (modelSb.length() < 6) {
			modelSb.append('0');
		}
		sb.append(modelSb.substring(0, 6));

		// 随机因子
		Random rand = new Random(curTime);
		long randsub = 0;
		// Repeats until the value is at least 0x1000, so its hex form has at least four digits for
		// the substring. Negative longs are also rejected, since they are below 0x1000.
		while (randsub < 0x1000) {
			randsub = rand.nextLong();
		}
		sb.append(Long.toHexString(randsub).substring(0, 4));

		return sb.toString();
	}

	/**
	 * 获取IMEI, 如果不支持IMEI, 则自动生成一个随机id, id能持久化
	 */
	public static String getImei(Context context) {
		SharedPreferences perf = context.getSharedPreferences("imei", 0);
		String imei = perf.getString("imei", null);
		boolean saveToSharedPreference = false;
		if (imei == null || imei.length() == 0) {
			saveToSharedPreference = true;
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != mTelephonyMgr) {
				String deviceId = mTelephonyMgr.getDeviceId();
				if ( !StringUtils.isEmpty(deviceId) ) {
					imei = deviceId.replaceAll(" ", "");
				}
			}
		}

		if (imei == null || imei.length() == 0) {
			saveToSharedPreference = true;
			imei = generateRandomId();
		}

		if (saveToSharedPreference) {
			// Spaces are stripped again before storing. From then on, every call returns this
			// stored value from the first lookup without asking telephony again.
			imei = imei.replaceAll(" ", "").trim();
			if (imei.length() == 0)
				imei = "000000000000000";

			SharedPreferences.Editor editor = perf.edit();
			editor.putString("imei", imei);
			editor.commit();
		}

		return imei;
	}

	public static String getDeviceId2(Context context) {
		
		// Queries TelephonyManager on every call. A null or empty id becomes "-".
		String dov = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		if (StringUtils.isEmpty(dov)) {
			dov = "-";
		}

		return dov;
	}

	public static String getSubscriberId2(Context context) {
		
		String suv = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();

		// Falls back to a fresh generateRandomId on every call, with nothing stored. So calls made
		// in different milliseconds can return different values.
		if (suv == null || suv.length() == 0) {
			suv = generateRandomId();
		}

		return suv;
	}

}
