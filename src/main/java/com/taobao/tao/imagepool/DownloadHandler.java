/*
 * Handles a downloader's messages. What 1013 starts the download unless the downloader's state is
 * 3; in that case it notifies the listener, if one is set, with 1018 and the url. What 1014 sets
 * state 2 and quits the downloader's thread, and any other what is ignored.
 */
package com.taobao.tao.imagepool;

import android.os.Message;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;

class DownloadHandler extends SafeHandler {
    final ImageDownloader downloader;
    
    DownloadHandler(ImageDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // start the download
        case 1013: {
            // state 3: the download was already stopped
            if (downloader.state == 3) {
                if (downloader.listener != null) {
                    downloader.listener.notify(1018, null, downloader.url);
                }
                TaoLog.Logi("TaoSdk.ImgPool", "the download is already stoped url:" + downloader.url);
                break;
            }
            // State becomes 2 only when startDownload returns true; on false it keeps its previous
            // value.
            if (downloader.startDownload()) {
                downloader.state = 2;
            }
            break;
        }
        // stop the download thread
        case 1014: {
            downloader.state = 2;
            downloader.thread.quit();
            break;
        }
        }
    }
}
