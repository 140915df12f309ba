/*
 * Runnable that calls ImageCache.flush and catches any Exception, printing its stack trace so the
 * failure does not leave run.
 */
package com.taobao.tao.imagepool;

class CacheFlushTask implements Runnable {
    final ImageCache imageCache;
    
    CacheFlushTask(ImageCache imageCache) {
        this.imageCache = imageCache;
    }
    
    @Override
    public void run() {
        try {
            imageCache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
