/*
 * Keeps a map from absolute path to the header handed in by putFileInfo. onUpdateFileInfo takes
 * the entry out on its next call for that path, so each header is used at most once. Both methods
 * lock this object, so a put from one thread and an update on the writing thread never interleave.
 */
package android.taobao.nativewebview;

import android.taobao.filecache.FileDir;
import android.taobao.filecache.FileInfo;
import android.taobao.filecache.FileInfoCreator;

import java.io.File;
import java.util.HashMap;

/**
 * Makes the WebViewFileInfo records of the web cache: the times of a resource are handed in by
 * putFileInfo before its bytes are written to the FileDir at dirPath.
 */
public class WebViewFICreator implements FileInfoCreator {

	private final String dirPath;
	private final HashMap headers = new HashMap();

	public WebViewFICreator(String dirPath) {
		this.dirPath = dirPath;
	}

	/** Remembers the times for the next write of key (a name relative to the directory). */
	public synchronized void putFileInfo(String key, CacheMgr.WebResHeader header) {
		// Made absolute to match the path under which onUpdateFileInfo looks the header up.
		headers.put(new File(dirPath, key).getAbsolutePath(), header);
	}

	@Override
	public int getFileInfoMinLength() {
		return WebViewFileInfo.MIN_LENGTH;
	}

	@Override
	public FileInfo onParseFileInfo(byte[] bytes, int offset, int length) {
		return WebViewFileInfo.parse(bytes, offset, length);
	}

	@Override
	public synchronized FileInfo onUpdateFileInfo(String path, FileInfo fileinfo, int operation) {
		WebViewFileInfo info = (WebViewFileInfo) fileinfo;
		// Removed on every operation, delete included, so a stale header never reaches a later
		// write.
		CacheMgr.WebResHeader header = (CacheMgr.WebResHeader) headers.remove(path);
		if (operation == FileDir.CREATE)
			info = new WebViewFileInfo(path, 0, 0);
		if (operation == FileDir.DELETE)
			info.invalidate();
		else if (header != null)
			info.setHeader(header);
		return info;
	}
}
