/*
 * Storage mounted read-only does not match MEDIA_MOUNTED, so it gives false.
 */
package android.taobao.util;

import android.os.Environment;

public class MemoryMgr {
	/** Whether external storage is mounted writable. */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
