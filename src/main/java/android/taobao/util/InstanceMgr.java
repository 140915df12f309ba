/*
 * Lazily caches instances by key; a null from instance() is not stored, so the next call tries
 * again.
 */
package android.taobao.util;

import java.util.HashMap;

/**
 * Creates one instance per key through instance() and keeps it until released.
 */
public abstract class InstanceMgr {

	private final HashMap instances = new HashMap();

	protected abstract Object instance(String key, Object param);

	public synchronized Object createInstance(String key, Object param) {
		Object obj = instances.get(key);
		if (obj == null) {
			// Runs under the lock, so param only matters on the first successful call for a key.
			obj = instance(key, param);
			if (obj != null)
				instances.put(key, obj);
		}
		return obj;
	}

	public synchronized void release(String key) {
		instances.remove(key);
	}

	public synchronized void releaseAll() {
		instances.clear();
	}
}
