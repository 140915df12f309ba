/*
 * Implements the FileInfoCreator hooks for the default record format with FileInfoBase, switching
 * on FileDir's CREATE, READ, WRITE and DELETE codes. onUpdateFileInfo stamps the current time on
 * create, read and write, and marks the record invalid on delete. onParseFileInfo turns one stored
 * record back into an object.
 */
package android.taobao.filecache;

import android.taobao.util.TaoLog;

import java.io.UnsupportedEncodingException;

/**
 * Default record format: 13-digit millisecond timestamp, '-', then the absolute path.
 */
public class BaseFICreator implements FileInfoCreator {

    /**
     * 14 is the 13 timestamp digits plus the '-', which makes a record with an empty path the
     * shortest one possible.
     */
    @Override
    public int getFileInfoMinLength() {
        //System.currentTimeMillis() + "-" + "fullFilePath"\n
        return 14;
    }

    @Override
    public FileInfo onUpdateFileInfo(String key, FileInfo info, int operation) {
        // Only CREATE ignores info; the other operations need a non-null info.
        FileInfoBase base = (FileInfoBase) info;
        // An operation code outside the four returns the given record unchanged, apart from the
        // log line.
        switch(operation) {
            case FileDir.CREATE:
                base = new FileInfoBase();
                base.setFileName(key);
                base.SetLastAccess(System.currentTimeMillis());
                break;
            case FileDir.READ:
                base.SetLastAccess(System.currentTimeMillis());
                break;
            case FileDir.WRITE:
                base.SetLastAccess(System.currentTimeMillis());
                break;
            case FileDir.DELETE:
                // The record is only marked here; composeFileInfoStr then writes '*' in place of
                // '-'.
                base.invalidate();
                break;
        }
        TaoLog.Logd("BaseFICreator", "onUpdateFileInfo start:" + base.getFileName() + "operation:" + operation);
        return base;
    }
    
    /* (non-Javadoc)
	 * @see android.taobao.filecache.FileInfoCreator#onParseFileInfo(byte[], int, int)
	 */
    @Override
    public FileInfo onParseFileInfo(byte[] infos, int startIndex, int length) {
		FileInfoBase fileInfo = null;
        String infoStr = null;
        try {
            infoStr = new String(infos, startIndex, length, "UTF-8");
            // Lines shorter than 14 characters throw, since only the encoding exception is caught.
            if(infoStr.charAt(13) == '-') {
                fileInfo = new FileInfoBase();
                try {
                    // A non-numeric timestamp gives null rather than a half-filled record.
                    fileInfo.SetLastAccess(Long.parseLong(infoStr.substring(0, 13)));
                } catch(Exception e) {
                    e.printStackTrace();
                    return null;
                }
                fileInfo.setFileName(new String(infoStr.substring(14)));
            }
        } catch(UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return fileInfo;
    }
}
