/*
 * Serves data objects keyed by a Parameter's string form. It reads first from a cache, temporary
 * or persisted, chosen once by cacheType, and falls back to a synchronous remote call through
 * ApiConnector. getData never stores the remote result, so callers must call putCacheData to cache
 * it. Keys written that way are kept in cacheKeys so that clearCache deletes exactly those entries
 * from the same kind of cache.
 */
package android.taobao.datalogic;

import android.app.Application;
import android.taobao.cache.Cache;
import android.taobao.connector.ApiConnector;

import java.util.concurrent.CopyOnWriteArrayList;

public class DataSourceImpl implements DataCache {
	public static final int TMP_CACHE = 0;
	public static final int PERSISTED_CACHE = 1;

	private ApiConnector apiConnector;
	private ParameterSetter paramBuilder;
	/**
	 * Keys written through putCacheData, kept without duplicates; clearCache walks this list,
	 * deletes only those entries and then empties it.
	 */
	private CopyOnWriteArrayList cacheKeys;
	private int cacheType;
	private Class dataClass;

	public DataSourceImpl(ParameterSetter paramSetter, int cacheType,
			Application application, Class dataClass) {
		this.paramBuilder = paramSetter;
		this.cacheType = cacheType;
		this.dataClass = dataClass;

		// Cache is initialised here, before any cache method below uses it.
		Cache.init(application);
		apiConnector = new ApiConnector(application, null, paramSetter, null);
		cacheKeys = new CopyOnWriteArrayList();
	}

	/**
	 * The ParameterSetter shared with apiConnector is updated with param first, so the connection
	 * is built from this request's values.
	 */
	protected Object getRemoteData(Parameter param) {
		paramBuilder.setParam(param);
		return apiConnector.syncConnect(null);
	}

	@Override
	public void clearCache() {
		int counts = cacheKeys.size();
		if (cacheType == TMP_CACHE) {
			for (int i = 0; i < counts; i++) {
				Cache.deleteTmpCache((String) cacheKeys.get(i));
			}
		} else {
			for (int i = 0; i < counts; i++) {
				Cache.delPersistedCache((String) cacheKeys.get(i));
			}
		}
		cacheKeys.clear();
	}

	public Object getCacheData(Parameter para) {
		Object object = null;
		// Two Parameters with equal string forms share one entry; a failed lookup is printed and
		// yields null, which getData treats as a miss.
		String key = para.toString();
		try {
			object = (cacheType == TMP_CACHE ? Cache.getTmpObj(key, dataClass)
					: Cache.getPersistedObj(key, dataClass));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return object;
	}

	@Override
	public Object getData(Parameter para) {
		Object data = getCacheData(para);
		if (data == null) {
			data = getRemoteData(para);
		}
		return data;
	}

	@Override
	public boolean putCacheData(Parameter para, Object data) {
		String key = para.toString();
		if (!cacheKeys.contains(key)) {
			cacheKeys.add(key);
		}

		// Returns the Cache call's success flag.
		return cacheType == TMP_CACHE ? Cache.putTmpCache(key, data, dataClass)
				: Cache.putPersistedCache(key, data, dataClass);
	}
}
