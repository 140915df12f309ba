/*
 * Holds start and end values for the HighSpeedTmpCache given at construction.
 */
package android.taobao.filecache;

class TmpCacheSlot {
    public long start;
    public long end;
    final HighSpeedTmpCache cache;
    TmpCacheSlot(HighSpeedTmpCache cache) {
    	this.cache = cache;
    }
}
