/*
 * Decides success from the "ret" array of a JSON response: the first entry containing "::"
 * decides, and success means its prefix equals "SUCCESS".
 */
package com.taobao.statistic.library;

import com.taobao.statistic.ExceptionReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	public static boolean isSuccess(String response) {
		boolean success = false;

		try {
			JSONArray jsonArray = new JSONObject(response).getJSONArray("ret");
			int jsonArrayLen = jsonArray.length();
			int separatePos = 0;
			for (int i = 0; i < jsonArrayLen; i++) {
				// 解析ret数据，判断返回结果
				String s = jsonArray.getString(i);
				separatePos = s.indexOf("::");
				// Entries without "::" are skipped; for "SUCCESS::ok" the key is "SUCCESS", and
				// the loop stops either way.
				if (separatePos >= 0) {
					String key = s.substring(0, separatePos);
					if ("SUCCESS".equals(key)) {
						success = true;
					}
					break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ExceptionReporter.reportException(e);
		}

		return success;
	}
}
