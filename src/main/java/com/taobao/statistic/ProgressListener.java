/*
 * Declares a callback that receives an integer progress value through onProgress.
 */
package com.taobao.statistic;

public interface ProgressListener {
    void onProgress(int progress);
}
