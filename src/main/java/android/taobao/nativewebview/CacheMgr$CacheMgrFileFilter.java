package android.taobao.nativewebview;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts any file name containing the given text anywhere, not only as a prefix.
 */
class CacheMgr$CacheMgrFileFilter implements FilenameFilter {
    private String name;

    public CacheMgr$CacheMgrFileFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.contains(this.name);
    }
}
