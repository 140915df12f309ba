/*
 * parseResult resets every field before filling them from the JSON text, so one instance can be
 * reused. Any parse error leaves success false and puts the exception message in errInfo.
 * parserRet can also be called on its own with a ret array that has already been split out.
 */
package android.taobao.connector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mtop answer envelope: {"api":..,"v":..,"ret":["SUCCESS::..."],"data":{...}}.
 */
public class ApiResponse {

	/** True when ret[0] starts with "SUCCESS". */
	public boolean success;
	/** The "data" object; empty when the answer has none. */
	public JSONObject data;
	/** ret[0] before "::" ("" when there is no ret). */
	public String errCode;
	/** ret[0] after "::". */
	public String errInfo;

	/** Parses json into this object's fields (all reset first) and returns this. */
	public ApiResponse parseResult(String json) {
		success = false;
		// data is never null after a parse, even when the answer has no data or the text is not
		// JSON.
		data = new JSONObject();
		errCode = "";
		errInfo = "";
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject d = obj.optJSONObject("data");
			if (d != null)
				data = d;
			JSONArray ret = obj.optJSONArray("ret");
			if (ret != null) {
				String[] rets = new String[ret.length()];
				for (int i = 0; i < rets.length; i++)
					rets[i] = ret.optString(i);
				parserRet(rets);
			}
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null" instead of leaving errInfo
			// null.
			errInfo = String.valueOf(e.getMessage());
		}
		return this;
	}

	/** Sets success, errCode and errInfo from the first entry of an envelope's ret. */
	public void parserRet(String[] ret) {
		if (ret == null || ret.length == 0)
			return;
		String first = ret[0];
		// For example, "SUCCESS::ok" gives errCode "SUCCESS" and errInfo "ok", while "FAIL_X" with
		// no "::" gives errCode "FAIL_X" and errInfo "".
		int idx = first.indexOf("::");
		errCode = idx < 0 ? first : first.substring(0, idx);
		errInfo = idx < 0 ? "" : first.substring(idx + 2);
		success = first.startsWith("SUCCESS");
	}
}
