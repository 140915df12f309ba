package com.taobao.tao.imagepool;

import android.content.Context;
import android.graphics.Bitmap;
import android.taobao.util.SignUtils;
import android.util.LruCache;

import com.taobao.tao.util.BitmapHelperFactory;
import com.taobao.tao.util.TBDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Picture bytes by URL and cache type: a memory LRU over files under the app's cache dir, one
 * folder per type. saveData keeps the bytes in memory and queues a CacheFlushTask that writes
 * them to disk.
 */
public class ImageCache {
	private final File dir;
	private final LruCache<String, byte[]> memory = new LruCache<String, byte[]>(4 << 20) {
		@Override
		protected int sizeOf(String key, byte[] value) {
			return value.length;
		}
	};
	/**
	 * Saved but not yet written; guarded by itself.
	 */
	private final HashMap<File, byte[]> pending = new HashMap<File, byte[]>();
	private boolean flushQueued;

	public ImageCache(Context context) {
		dir = new File(context.getCacheDir(), "images");
	}

	/**
	 * A new drawable decoded from the cached bytes, or null when the URL is not cached or does not
	 * decode.
	 */
	public TBDrawable getDrawalbe(String url, int type) {
		byte[] data = getData(url, type);
		Bitmap bitmap = (data == null) ? null : BitmapHelperFactory.Bytes2Bimap(data, url);
		return (bitmap == null) ? null : new TBDrawable(bitmap);
	}

	byte[] getData(String url, int type) {
		File file = file(url, type);
		byte[] data = memory.get(file.getPath());
		if (data == null) {
			synchronized (pending) {
				data = pending.get(file);
			}
		}
		if (data == null && file.isFile()) {
			try {
				data = Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			memory.put(file.getPath(), data);
		}
		return data;
	}

	public void saveData(String url, byte[] data, int type) {
		if (url == null || data == null)
			return;
		File file = file(url, type);
		memory.put(file.getPath(), data);
		synchronized (pending) {
			pending.put(file, data);
			if (flushQueued)
				return;
			flushQueued = true;
		}
		new Thread(new CacheFlushTask(this), "ImageCacheFlush").start();
	}

	/**
	 * Writes every saved entry to its file, one flush at a time, so that a caller's flush and the
	 * background one never write the same file at once.
	 */
	public synchronized void flush() {
		HashMap<File, byte[]> batch;
		synchronized (pending) {
			flushQueued = false;
			batch = new HashMap<File, byte[]>(pending);
		}
		for (Map.Entry<File, byte[]> e : batch.entrySet()) {
			File file = e.getKey();
			file.getParentFile().mkdirs();
			try {
				Files.write(file.toPath(), e.getValue());
			} catch (IOException ex) {
				ex.printStackTrace();
				file.delete();
			}
			synchronized (pending) {
				if (pending.get(file) == e.getValue())
					pending.remove(file);
			}
		}
	}

	/**
	 * Forgets every picture of a type, in memory and on disk.
	 */
	void clear(int type) {
		File typeDir = new File(dir, Integer.toString(type));
		String prefix = typeDir.getPath() + File.separator;
		for (String key : memory.snapshot().keySet()) {
			if (key.startsWith(prefix))
				memory.remove(key);
		}
		synchronized (pending) {
			pending.keySet().removeIf(f -> f.getPath().startsWith(prefix));
		}
		File[] files = typeDir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
	}

	private File file(String url, int type) {
		return new File(dir, type + File.separator + SignUtils.sign(url));
	}
}
