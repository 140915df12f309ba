/*
 * String key-value map sent as a request parameter; getParam returns the live map itself.
 */
package android.taobao.datalogic;

import java.util.HashMap;
import java.util.Map;

public class Parameter {
	
	private Map params = new HashMap(); 

	public void clearParam() {
		this.params.clear();
	}

	public Map getParam(){
		return params;
	}
	
	public void putParam(String key,String value){
		params.put(key, value);
	}
	
	public void putParam(Map param){
		params.putAll(param);
	}
	
	/**
	 * Joins each key and value with no separator, in the HashMap's iteration order, so {page=2}
	 * gives "page2". Every key and value must be a String for these casts.
	 */
	public String toString(){
		StringBuilder buffer = new StringBuilder();
		Object[] entry=params.entrySet().toArray();
		for(int i=0;i<entry.length;i++){
			String key=(String)((Map.Entry)entry[i]).getKey();
			String value=(String)((Map.Entry)entry[i]).getValue();
			buffer.append(key);
			buffer.append(value);
		}
		return buffer.toString();
	}
}
