/*
 * Both stores are static and shared by the whole process. The memory store accepts only objects of
 * the given class, and it returns them only to a caller asking for a compatible class. The file
 * store works only after init has found a usable directory; until then reads give null and writes
 * give false. Keys are hashed before they become file names, so any string can serve as a key.
 */
package android.taobao.cache;

import android.app.Application;
import android.taobao.filecache.FileCache;
import android.taobao.filecache.FileDir;
import android.taobao.util.SignUtils;

import com.alibaba.fastjson.JSON;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects kept by key: temporary ones in memory for the life of the process, persisted ones as
 * JSON of their class in the FileDir "persistedcache" (one file per key, named by the key's MD5).
 */
public class Cache {

	private static final ConcurrentHashMap tmp = new ConcurrentHashMap();
	private static FileDir persisted;

	public static synchronized void init(Application application) {
		FileDir dir = FileCache.getInsatance(application).getFileDirInstance("persistedcache", false);
		// persisted is set only when the directory initialises; a repeat init that gets the same
		// directory does nothing.
		if (dir != persisted && dir.init(null, null))
			persisted = dir;
	}

	/** The object kept under key, when it is of that class. */
	public static Object getTmpObj(String key, Class cls) {
		Object obj = tmp.get(key);
		// A key holding an object of another class reads as missing; e.g. a String asked for as
		// Integer gives null.
		return cls.isInstance(obj) ? obj : null;
	}

	public static boolean putTmpCache(String key, Object obj, Class cls) {
		if (!cls.isInstance(obj))
			return false;
		tmp.put(key, obj);
		return true;
	}

	public static void deleteTmpCache(String key) {
		tmp.remove(key);
	}

	public static Object getPersistedObj(String key, Class cls) {
		byte[] json = persisted == null ? null : persisted.read(SignUtils.sign(key));
		// The JSON is parsed into cls, so the object should be read with the same class it was put
		// with.
		return json == null ? null : JSON.parseObject(json, cls);
	}

	public static boolean putPersistedCache(String key, Object obj, Class cls) {
		return persisted != null && cls.isInstance(obj)
				&& persisted.write(SignUtils.sign(key), ByteBuffer.wrap(JSON.toJSONBytes(obj)));
	}

	public static void delPersistedCache(String key) {
		if (persisted != null)
			persisted.delete(SignUtils.sign(key));
	}
}
