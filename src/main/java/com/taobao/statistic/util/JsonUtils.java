/*
 * Sets a string value on a JSONObject under a name, replacing any value already there. A
 * JSONException is printed and reported, not thrown to the caller.
 */
package com.taobao.statistic.util;

import com.taobao.statistic.ExceptionReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
    public static void putOverwrite(JSONObject jsonObject, String name, String value) {
        // Both branches end in the same put call. When the name already exists, it is removed
        // first.
        if (!jsonObject.has(name)) {
            try {
                jsonObject.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();

                ExceptionReporter.reportException(e);
            }
        }
        else {
            jsonObject.remove(name);
            try {
                jsonObject.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();

                ExceptionReporter.reportException(e);
            }
        }
    }
	
}
