/*
 * Turns the request's data parameters into a brace-wrapped string of "key":value pairs and adds it
 * as the "data" parameter when the base request processes its data.
 */
package android.taobao.tutil;

import java.util.Map;
import java.util.Set;

public class MTaoApiRequest extends TaoApiRequest {
	
	private static final String TAG = "MTaoApiRequest";
	
	@Override
	protected void processDataParam() {
		super.addParams("data", converMapToDataString(dataParams));
	}
	
	private String converMapToDataString(Map map){
		String str = "{";
		StringBuilder value = new StringBuilder();
		if(map != null && map.size() > 0){
			Set<String> keys = map.keySet();
			for (String key : keys) {
				// Values are appended unquoted, and entries with a null key or null value are
				// skipped.
				String map_value = (String)map.get(key);
				if(key != null && map_value != null)
					value.append("\"").append(key).append("\"").append(":").append(map_value).append(",");
			}
			// This drops the trailing comma, so {a→1} gives "a":1, and then {"a":1}; an empty or
			// null map yields {}.
			if(value.toString().length()>1)
				str+=value.substring(0, value.toString().length() - 1);
		}
		str+="}";
		return str;
	}
	
}
