/*
 * Source of page data looked up by request Parameter, plus a store for pages dropped from memory.
 */
package android.taobao.datalogic;

public interface DataCache {
	public void clearCache();

	public Object getData(Parameter parameter);

	public boolean putCacheData(Parameter param, Object data);

}
