package android.taobao.filecache;

import android.app.Application;
import android.os.Environment;
import android.taobao.util.MemoryMgr;

import java.io.File;
import java.util.HashMap;

/**
 * The cache directories of the application: one FileDir per name, under the SD card's
 * <package> folder or in the application's files folder. The caller inits each FileDir.
 */
public class FileCache {

	private static FileCache instance;

	private final Application context;
	private final HashMap dirs = new HashMap();

	private FileCache(Application context) {
		this.context = context;
	}

	public static synchronized FileCache getInsatance(Application context) {
		if (instance == null || instance.context != context)
			instance = new FileCache(context);
		return instance;
	}

	/** The directory of that name; null on the SD card when none is mounted writable. */
	public synchronized FileDir getFileDirInstance(String name, boolean inSdcard) {
		String key = (inSdcard ? "sd/" : "phone/") + name;
		FileDir dir = (FileDir) dirs.get(key);
		if (dir == null) {
			File root;
			if (inSdcard) {
				if (!MemoryMgr.checkSDCard())
					return null;
				root = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
			} else {
				root = context.getFilesDir();
			}
			dir = new FileDir(new File(root, name).getAbsolutePath(), inSdcard);
			dirs.put(key, dir);
		}
		return dir;
	}
}
