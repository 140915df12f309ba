/*
 * Defines one cache entry: its file name, serialized index record and record offset.
 */
package android.taobao.filecache;

public interface FileInfo {
    public byte[] composeFileInfoStr();

    public String getFileName();

    public void setFileInfoPos(long pos);
    
    public long getFileInfoPos() ;
}
