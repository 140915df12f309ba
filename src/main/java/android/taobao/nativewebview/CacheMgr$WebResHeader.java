package android.taobao.nativewebview;

/**
 * Cache times in epoch milliseconds.
 */
public class CacheMgr$WebResHeader {
    public long expireTime;
    public long modifySince;
}
