/*
 * Decodes a downloaded captcha image onto the login activity and then notifies the activity's
 * handler with message 2.
 */
package com.taobao.shopstreet;

import android.graphics.BitmapFactory;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.ResultCallback;

class LoginCaptchaCallback implements ResultCallback
{
	final LoginActivity activity;
	
	LoginCaptchaCallback(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDataArrive(ApiResult result) {
		// A failed download or an undecodable image leaves the bitmap null.
		if (result.bytedata != null)
			activity.checkCodeBitmap = BitmapFactory.decodeByteArray(result.bytedata, 0,result.bytedata.length);
		// The message is sent whether or not bytes arrived, so the handler runs after every
		// download attempt.
		activity.handler.sendEmptyMessage(2);
	}

	@Override
	public void onProgress(String url, int total, int downloaded) {}
}
