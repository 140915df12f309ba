/*
 * A ProgressListener whose onProgress passes its value unchanged to a(int).
 */
package com.taobao.statistic;

/**
 * ProgressListener under the name the app implements: a(int) is its onProgress.
 */
public interface w extends ProgressListener {
    void a(int percentage);

    default void onProgress(int progress) {
        a(progress);
    }
}
