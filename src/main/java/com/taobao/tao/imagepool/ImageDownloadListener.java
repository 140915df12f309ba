/*
 * Callback for a download's result code, data and URL, and its progress.
 */
package com.taobao.tao.imagepool;

public interface ImageDownloadListener {

    public void notify(int resultCode, byte[] data, String url);

    public void onProgress(String url, int total, int progress);
}
