/*
 * Static helpers that read, write and delete whole files by path. They return null or false on
 * failure instead of throwing, except for the space check in write.
 */
package android.taobao.filecache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Whole-file reads, writes and deletes by absolute path.
 */
public class FileOps {

	/** The file's content; null when it can't be read. */
	public static byte[] read(String path) {
		File f = new File(path);
		if (!f.isFile())
			return null;
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			int off = 0;
			// read may return fewer bytes than asked, so this loops until the array is full or the
			// stream ends.
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;)
				off += n;
			// A file that shrank while being read gives null rather than a short array.
			return off == data.length ? data : null;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes the buffer's remaining bytes (the buffer's position stays) as the file's content,
	 * making the folders it needs.
	 * @throws FileCacheException when the storage has no room for them
	 */
	public static boolean write(String path, ByteBuffer data) throws FileCacheException {
		File f = new File(path);
		File dir = f.getParentFile();
		// mkdirs returns false when the folders already exist, so its result is not checked; a
		// real failure shows up when the file is opened.
		dir.mkdirs();
		// For example, 100 bytes to write with 50 usable throws before the old file is touched.
		if (dir.getUsableSpace() < data.remaining())
			throw new FileCacheException("no space left for " + path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// A duplicate shares the bytes but has its own position, so the caller's buffer is
			// left as it was.
			out.getChannel().write(data.duplicate());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
