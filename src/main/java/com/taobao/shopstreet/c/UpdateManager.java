/*
 * Holds the state shared by one update download: dialog, progress bar, URL, file name, save path,
 * progress and cancel flag. showUpdateDialog builds and shows the dialog and then starts
 * DownloadThread, which sets progress and savePath. UpdateHandler applies progress on the creating
 * thread and calls installApk when the download ends, while CancelClickListener sets cancelled.
 */
package com.taobao.shopstreet.c;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.taobao.shopstreet.R;

import java.io.File;

/** 软件版本更新管理
 *
 */
public class UpdateManager {
	
    boolean cancelled = false;
    /**
     * Created together with the manager, so it binds to the constructing thread; construct the
     * manager on the UI thread so the handler can update the progress bar.
     */
    Handler handler = new UpdateHandler(this);
    private Context context;
    String downloadUrl;
    String fileName;
    Dialog dialog;
    ProgressBar progressBar;
    int progress;
    String savePath;
    
	public UpdateManager(Context context, String downloadUrl, String fileName) {		
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
	}
	
	private void startDownload() {
		new DownloadThread(this).start();
	}
	
	final void installApk() {
		File apkfile = new File(savePath, fileName);
        // Returns without action when the file was never written.
        if (! apkfile.exists())
        	return;
        Intent i = new Intent(Intent.ACTION_VIEW); 
        // Opens the file with the package-archive MIME type so that the system offers to install
        // it.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
	}
	
	/** 显示下载进度对话框
	 */
	public void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.soft_updating);
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		builder.setView(view);
		builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
		dialog = builder.create();
		// dialog and progressBar are assigned before the download starts, because the thread and
		// the handler both use them.
		dialog.show();
		startDownload();
	}	
}
