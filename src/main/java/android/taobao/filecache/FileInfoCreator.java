package android.taobao.filecache;

/**
 * Makes and updates the FileInfo records of a FileDir index.
 */
public interface FileInfoCreator {
	public FileInfo onParseFileInfo(byte[] filebody, int offset, int size);

	public FileInfo onUpdateFileInfo(String path, FileInfo fileinfo, int modify);

	public int getFileInfoMinLength();

}
