/*
 * Replaces WebView JavaScript alert and confirm with native AlertDialogs and sends the user's
 * choice back to the page through a JsResult. Each handler stores its JsResult in a field, and the
 * dialog listeners read that field when a button is pressed or the dialog is cancelled.
 */
package com.taobao.tao.nativeWebView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.taobao.util.TaoLog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SmpWebChromeClient  extends WebChromeClient {
	private Context context;
	public SmpWebChromeClient(Context context) {

		this.context = context;

	}
	/**
	 * Holds the JsResult of the most recently shown dialog; the listeners read this field, not the
	 * handler parameter.
	 */
	JsResult result;

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		this.result = result;
		new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SmpWebChromeClient.this.result.confirm();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dismissing an alert without the button still confirms it, because an alert has
				// only one outcome.
				TaoLog.Logd("Taobao", "Alert cancel");
				SmpWebChromeClient.this.result.confirm();
			}
		}).show();
		// Returning true tells WebView the dialog is handled here, so the page waits until confirm
		// or cancel is called.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		this.result = result;
		new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SmpWebChromeClient.this.result.confirm();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SmpWebChromeClient.this.result.cancel();
			}

		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Dismissing without a button counts as a negative answer, so confirm() in the
				// page returns false.
				SmpWebChromeClient.this.result.cancel();
			}
		}).show();
		return true;
	}

}
