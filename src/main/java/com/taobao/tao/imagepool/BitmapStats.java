/*
 * Counters for bitmaps created and destroyed and their summed sizes, tied to one ImagePool; other
 * classes update the fields directly, and logStats logs both counts and the sizes.
 */
package com.taobao.tao.imagepool;

import android.taobao.util.TaoLog;

class BitmapStats {
    int created;
    int destroyed;
    int createdSize;
    int destroySize;
    final ImagePool pool;
    
    BitmapStats(ImagePool pool) {
        this.pool = pool;
        created = 0;
        destroyed = 0;
        createdSize = 0;
        destroySize = 0;
    }
    
    void logStats(String location){
        TaoLog.Logv("TaoSdk.ImgPool", " bitmap stat " + location + "  created:" + created + " , destroy: " + destroyed);
        // Occupied memory is derived here, not stored: createdSize 5000 with destroySize 2000 logs
        // 3000.
        TaoLog.Logv("TaoSdk.ImgPool", " bitmap stat " + location + "  created size :" + createdSize + " , destroySize: " + destroySize+" memory occupied: "+(createdSize - destroySize));
    }
    
}
