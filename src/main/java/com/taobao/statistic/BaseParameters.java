/*
 * Builds the JSON object of device, app, locale, screen, network and carrier fields that describes
 * this install, reading each value from Android system services and package data. The steps that
 * can fail on their own (package lookup, screen metrics, network type) catch their own errors,
 * report them through ExceptionReporter and store "Unknown", so the rest of the object still gets
 * filled. It also pushes the screen size into the current session of StatConfig. It returns an
 * empty object for a null context, and null when the telephony service is missing or a
 * JSONException or SecurityException escapes.
 */
package com.taobao.statistic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.taobao.statistic.util.AndroidVersion;
import com.taobao.statistic.util.DeviceIdUtils;
import com.taobao.statistic.util.NetworkUtil;
import com.taobao.statistic.util.StringUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

final class BaseParameters {
	
	static JSONObject buildBaseParameters(Context context) {
		JSONObject baseParameters = new JSONObject();
		try {

			// 没有context时返回空的参数对象
			if (context == null) {
				return baseParameters;
			}

			baseParameters.put("version", "3.0.0");

			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				Logger.warn("BaseParameter",
						"localTelephonyManager is null.");
				// Unlike the null-context case, this returns null rather than a partly filled
				// object, because the carrier lookup further down needs this manager.
				return null;
			}
			baseParameters.put("phone_number", "-"); 
			baseParameters.put("device_id",
					DeviceIdUtils.getDeviceId2(context));
			baseParameters.put("device_model", android.os.Build.MODEL);
            try {

                PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                        0);
                String versionName = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;
                baseParameters.put("app_version", versionName);
                baseParameters.put("version_code", versionCode);
            }catch (PackageManager.NameNotFoundException e) {
                baseParameters.put("app_version", "Unknown");
                baseParameters.put("version_code", "Unknown");
                ExceptionReporter.reportException(e);
            }
			baseParameters.put("brand", android.os.Build.BRAND);
			baseParameters.put("sdk_type", "Android");
			baseParameters.put("sdk_version", "1.0.28");
			baseParameters.put("os", "Android");
			baseParameters.put("os_version",
					android.os.Build.VERSION.RELEASE);
			Configuration userConfig = new Configuration();
			Settings.System.getConfiguration(context.getContentResolver(),
					userConfig);
			// Without a locale, country and language become "Unknown" and timezone falls back to
			// the fixed value 8. The same 8 is used below when no calendar or time zone is
			// available.
			if (userConfig == null || userConfig.locale == null) {
				baseParameters.put("country", "Unknown");
				baseParameters.put("language", "Unknown");
				baseParameters.put("timezone", 8);
			} else {
				baseParameters.put("country", userConfig.locale
						.getCountry());
				baseParameters.put("language", userConfig.locale.toString());
				Calendar defaultCalendar = Calendar
						.getInstance(userConfig.locale);
				if (defaultCalendar != null) {
					TimeZone defaultTimeZone = defaultCalendar
							.getTimeZone();
					if (defaultTimeZone != null) {
						// getRawOffset is in milliseconds and integer division keeps whole hours
						// only, so +5:30 (19800000 ms) is stored as 5, with no daylight saving.
						// Calendar.getInstance(locale) uses the default time zone; the locale does
						// not choose it.
						baseParameters.put("timezone",
								defaultTimeZone.getRawOffset() / (1000 * 3600)); 
					} else {
						baseParameters.put("timezone", 8);
					}

				} else {
					baseParameters.put("timezone", 8);
				}
			}
			try {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(displayMetrics);
				int width = displayMetrics.widthPixels;
				int height = displayMetrics.heightPixels;

				// The session gets width and height exactly as the display reports them, before
				// the swap below.
				StatConfig.getInstance().getSession().setScreenWidth(width);
				StatConfig.getInstance().getSession().setScreenHeight(height);

				// The XOR swap puts the larger side in height, so the string is always
				// longer*shorter. A display 1920 wide by 1080 high gives "1920*1080", and so does
				// one 1080 wide by 1920 high.
				if (width > height) {
					width = width ^ height;
					height = height ^ width;
					width = width ^ height;
				}
				StringBuilder buffer = new StringBuilder();
				buffer.append(height);
				buffer.append("*");
				buffer.append(width);
				baseParameters.put("resolution", buffer.toString()); 
			} catch (Exception e) {
				baseParameters.put("resolution", "Unknown");
				ExceptionReporter.reportException(e);
			}

			try {
				String[] network = NetworkUtil.getAccessType(context);
				baseParameters.put("access", network[0]);
				// access_subtype carries network[1] only for the "2G/3G" access type. If an
				// exception occurs here, access becomes "Unknown" and access_subtype may stay
				// unset.
				if(network[0].equals("2G/3G")){
					baseParameters.put("access_subtype", network[1]);
				}else{
					baseParameters.put("access_subtype", "Unknown");
				}
			} catch (Exception e) {
				baseParameters.put("access", "Unknown");
				ExceptionReporter.reportException(e);
			}

			String carrier = telephonyManager.getNetworkOperatorName();

			// An empty or null operator name is stored as "-".
			if (StringUtils.isEmpty(carrier)) {
				baseParameters.put("carrier", "-"); 
			} else {
				baseParameters.put("carrier", carrier);
			}

			baseParameters.put("cpu", AndroidVersion.getCpuName());
			baseParameters.put("imei", DeviceIdUtils.getImei(context));
			baseParameters.put("imsi", DeviceIdUtils.getSubscriberId2(context));
			Logger.info("BaseParameter", baseParameters.toString());
		} catch (JSONException e) {
			ExceptionReporter.reportException(e);
			// A JSON or permission failure throws away everything gathered so far, and the method
			// returns null.
			baseParameters = null;
		} catch (SecurityException e) {
			ExceptionReporter.reportException(e);
			baseParameters = null;
		}

		return baseParameters;
	}

}
