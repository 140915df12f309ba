/*
 * Holds one cache index record and converts it to and from a fixed text layout. parse reads a
 * record's bytes and composeFileInfoStr writes them back. compareTo orders records by expire time.
 * setHeader replaces both times from a fetched resource's header, and invalidate makes the next
 * composed record carry the deleted mark.
 */
package android.taobao.nativewebview;

import android.taobao.filecache.FileInfo;

import java.io.UnsupportedEncodingException;

/**
 * The index record of a cached web resource: expire time and last-modified time (13 millisecond
 * digits each, each followed by '-'; the first '-' is '*' once deleted), then the file name. Records
 * order by expire time, the first to expire first.
 */
public class WebViewFileInfo implements FileInfo, Comparable {

	/**
	 * Two 13-digit fields and their two separators; a record must be longer than this, so its file
	 * name has at least one character.
	 */
	static final int MIN_LENGTH = 28;

	private String fileName;
	private long expireTime;
	private long mdfSince;
	/**
	 * Where the record sits, as given through setFileInfoPos; this class only stores it and hands
	 * it back.
	 */
	private long fileInfoPos;
	private boolean valid = true;

	WebViewFileInfo(String fileName, long expireTime, long mdfSince) {
		this.fileName = fileName;
		this.expireTime = expireTime;
		this.mdfSince = mdfSince;
	}

	/** The record in bytes [off, off + len), or null when it is not one (or a deleted one). */
	static WebViewFileInfo parse(byte[] bytes, int off, int len) {
		try {
			String s = new String(bytes, off, len, "UTF-8");
			// A deleted record has '*' at index 13 and is rejected here; e.g.
			// "0000000001000-0000000000500-a.htm" gives expire 1000, modified 500, name "a.htm".
			if (s.length() <= MIN_LENGTH || s.charAt(13) != '-' || s.charAt(27) != '-')
				return null;
			return new WebViewFileInfo(s.substring(MIN_LENGTH), Long.parseLong(s.substring(0, 13)), Long.parseLong(s.substring(14, 27)));
		} catch (Exception e) {
			return null;
		}
	}

	void setHeader(CacheMgr.WebResHeader header) {
		expireTime = header.expireTime;
		mdfSince = header.modifySince;
	}

	void invalidate() {
		valid = false;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public long getMdfSince() {
		return mdfSince;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public byte[] composeFileInfoStr() {
		try {
			// Both times must fit in 13 non-negative digits, or the separators move away from
			// indexes 13 and 27 where parse looks for them.
			return (String.format("%013d", expireTime) + (valid ? '-' : '*') + String.format("%013d", mdfSince) + '-' + fileName).getBytes("UTF-8");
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
		// Compares the longs instead of subtracting them, so the sign holds for any two times;
		// another type throws ClassCastException.
		long other = ((WebViewFileInfo) another).expireTime;
		return expireTime < other ? -1 : expireTime == other ? 0 : 1;
	}
}
