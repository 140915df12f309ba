/*
 * Both outcomes dismiss the progress dialog. On failure, the captcha id and URL are copied to the
 * activity, message 1 goes to its handler when an id came back, and the error text is toasted. On
 * success, the user name is read from the input field rather than the login result and the session
 * is saved. The token fetch is then started, and the activity is finished after finishWithResult
 * and fetchCheckCode.
 */
package com.taobao.shopstreet;

import com.taobao.mtop.components.sdk.login.TBLoginFailure;
import com.taobao.mtop.components.sdk.login.TBLoginSuccess;
import com.taobao.shopstreet.c.ProgressDialogHelper;
import com.taobao.shopstreet.c.ShopTokenManager;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;

/**
 * Login callbacks: onLoginFailure handles errors and captcha prompts; onLoginSuccess
 * stores the session and closes the screen.
 */
class LoginListener extends com.taobao.mtop.components.sdk.login.LoginListener
{
	final LoginActivity activity;
	
	LoginListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoginFailure(TBLoginFailure failure) {
		ProgressDialogHelper.dismissProgress();
		activity.checkCodeId = failure.getCheckCodeId();
		activity.checkCodeUrl = failure.getCheckCodeUrl();
		if(activity.checkCodeId != null)	
			activity.handler.sendEmptyMessage(1);
		Toaster.showToast(failure.getErrorInfo());
	}
	
	@Override
	public void onLoginSuccess(TBLoginSuccess success) {
		UserSession.saveUserName(activity.usernameInput.getText().toString());
		UserSession.saveLoginSuccess(success);

		ShopTokenManager.fetchTokenAsync();
		ProgressDialogHelper.dismissProgress();
		activity.hideKeyboard();
		com.taobao.statistic.e.a(success.getUsernick());
		activity.finishWithResult();
		activity.fetchCheckCode();
		activity.finish();
	}
}
