package android.taobao.filecache;

import java.nio.ByteBuffer;

/** FileOps under its short name. */
public class b {
	public static boolean a(String path, ByteBuffer data) throws FileCacheException {
		return FileOps.write(path, data);
	}

	public static byte[] a(String path) {
		return FileOps.read(path);
	}

	public static boolean b(String path) {
		return FileOps.delete(path);
	}
}
