/*
 * Downloads the update package into a download folder on external storage, reports progress to the
 * manager's handler, and asks for installation when the stream ends. It reads downloadUrl and
 * fileName from UpdateManager and writes savePath and progress back to it. It stops early once
 * cancelled becomes true. Nothing is fetched unless external storage is mounted, and the dialog is
 * dismissed in every case when the thread ends.
 */
package com.taobao.shopstreet.c;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadThread extends Thread {
    final UpdateManager manager;

    DownloadThread(UpdateManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void run() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdpath = Environment.getExternalStorageDirectory() + "/";
                // savePath must be set before message 2 is sent, because installApk builds the
                // file path from it.
                manager.savePath = sdpath + "download";
                URL url = new URL(manager.downloadUrl);
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.connect();
                // This is -1 when the server sends no length; progress then keeps its old value.
                int length = httpUrlConnection.getContentLength();
                InputStream inputstream = httpUrlConnection.getInputStream();
                File file = new File(manager.savePath);
                if (!file.exists())
                    file.mkdir();
                File apkFile = new File(manager.savePath, manager.fileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                // Cancellation is checked only after each 1024-byte chunk, so a cancelled download
                // leaves a partial file and sends no install message.
                do {
                    int numread = inputstream.read(buf);
                    // A read of zero or less ends the download and sends message 2, which
                    // UpdateHandler turns into installApk.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        manager.handler.sendEmptyMessage(2);
                        break;
                    }
                    count += numread;
                    // Percent of the known length: 512000 of 1024000 bytes gives 50.
                    if (length > 0)
                        manager.progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    manager.handler.sendEmptyMessage(1);
                    fos.write(buf, 0, numread);
                } while (!manager.cancelled); // 点击取消就停止下载.
                fos.close();
                inputstream.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        manager.dialog.dismiss();
    }
}
