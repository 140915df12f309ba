/*
 * fileInfoPos is stored for the caller and never read here. compareTo looks only at lastAccess, so
 * two records accessed in the same millisecond compare as equal.
 */
package android.taobao.filecache;

import java.io.UnsupportedEncodingException;

/**
 * The default index record: last access as 13 millisecond digits, '-' (or '*' once deleted), then
 * the absolute path; the record keeps its length, as FileDir rewrites it in place. Records order
 * by last access, the least recently used first.
 */
public class FileInfoBase implements FileInfo, Comparable {

	private String fileName;
	private long lastAccess;
	private long fileInfoPos;
	private boolean valid = true;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	public void SetLastAccess(long time) {
		lastAccess = time;
	}

	public void invalidate() {
		valid = false;
	}

	@Override
	public byte[] composeFileInfoStr() {
		try {
			// %013d zero-pads to 13 digits; e.g. 1234 with name "/d/f" gives "0000000001234-/d/f".
			// Switching between '-' and '*' keeps the length, since each is one byte.
			return (String.format("%013d", lastAccess) + (valid ? '-' : '*') + fileName).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	public void setFileInfoPos(long pos) {
		fileInfoPos = pos;
	}

	@Override
	public long getFileInfoPos() {
		return fileInfoPos;
	}

	@Override
	public int compareTo(Object another) {
		// Any other type of record fails the cast with ClassCastException.
		long other = ((FileInfoBase) another).lastAccess;
		return lastAccess < other ? -1 : lastAccess == other ? 0 : 1;
	}
}
