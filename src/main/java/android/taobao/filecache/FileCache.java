package android.taobao.filecache;

public interface FileCache {
	public FileInfo putBytes(byte[] filebody, int offset, int size);

	public FileInfo put(String path, FileInfo fileinfo, int modify);

	public int size();

}
