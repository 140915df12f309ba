/*
 * One static method that builds an alert from an UpdateResponse and shows it on the given
 * activity.
 */
package com.taobao.shopstreet.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.c.UpdateManager;
import com.taobao.shopstreet.connectorhelper.UpdateResponse;

/**
 * Offers a newer version found by an update check, as the main screen does: the server's message,
 * then the download (a forced update can't be declined).
 */
public class UpdateHelper {
	public static void showUpdate(final UpdateResponse info, final Activity activity, String currentVersion) {
		// Not cancelable, so back does not dismiss it and a button must be pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.version_update)
				.setMessage(info.getUpdateMessage())
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closes this alert first, then hands the download address and the file
						// name to UpdateManager, which shows its own dialog.
						new UpdateManager(activity, info.getDownloadUrl(), "shopstreepApp.apk").showUpdateDialog();
					}
				});
		// A forced update gets no cancel button, which leaves confirm as the only way out.
		if (!info.isForceUpdate()) {
			builder.setNegativeButton(R.string.cancel, null);
		}
		builder.show();
	}
}
