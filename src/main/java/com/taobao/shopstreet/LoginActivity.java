/*
 * Logs a user in: onCreate sets up the views, then their listeners, then the login component, and
 * this order is needed because bindListeners uses the views and doLogin uses authInfo and
 * loginCallback from initLogin. doLogin checks the inputs and sends the login through
 * LoginMessageSender with a LoginListener callback while a progress dialog shows. A check-code
 * image is shown through handleMessage: message 1 downloads the image from checkCodeUrl and
 * reveals its input, and message 2 displays checkCodeBitmap. finishWithResult marks the app as
 * logged in and returns RESULT_OK to the caller.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.threadpool2.ThreadPage;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.mtop.components.msg.TBMsgMgr;
import com.taobao.mtop.components.sdk.login.TBLoginParams;
import com.taobao.mtop.components.sdk.login.LoginMessageSender;
import com.taobao.mtop.components.security.TBAuthInfo;
import com.taobao.shopstreet.c.ProgressDialogHelper;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.statistic.x;

/**
 * 登录界面
 *
 */
public class LoginActivity extends Activity implements Handler.Callback, View.OnClickListener, EditText.OnEditorActionListener {

	EditText usernameInput;
	private EditText passwordInput;

	private EditText checkCodeInput;
	private ImageView checkCodeIcon;

	private Button leftButton;
	private Button loginButton;

	private TBAuthInfo authInfo;
	private com.taobao.mtop.components.sdk.login.LoginListener loginCallback;

	private Intent intent;

	private View checkCodeLayout;

	Handler handler;

	/**
	 * Check-code id and image URL; this class never assigns them itself, only reads them. Once
	 * checkCodeId is set, doLogin requires a check code.
	 */
	String checkCodeId;
	String checkCodeUrl;

	Bitmap checkCodeBitmap;

	/**
	 * 初始化用户界面
	 */
	private void initViews() {
		setContentView(R.layout.login);

		handler = new Handler(this);

		usernameInput = (EditText) findViewById(R.id.login_username);
		passwordInput = (EditText) findViewById(R.id.login_password);
		leftButton = (Button) findViewById(R.id.login_left_button);
		loginButton = (Button) findViewById(R.id.login_right_button);
		checkCodeInput = (EditText) findViewById(R.id.login_check_code);
		checkCodeIcon = (ImageView) findViewById(R.id.check_code_icon);
		checkCodeLayout = findViewById(R.id.check_code);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
		
		String preUserName = UserSession.getUserName();
		// A saved user name is filled in, given the clear icon on its right, and focus moves on to
		// the password.
		if(preUserName != null && preUserName.length() > 0) {
			usernameInput.setText(preUserName);
			
			usernameInput.setCompoundDrawablesWithIntrinsicBounds(
					null, null, getResources().getDrawable(R.drawable.input_box_clear), null);
			passwordInput.requestFocus();
		}
	}
	
	/**
	 * 为用户界面绑定监听器
	 */
	private void bindListeners() {
		loginButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		
		usernameInput.setOnTouchListener(touchListener);
		passwordInput.setOnTouchListener(touchListener);
		
		usernameInput.addTextChangedListener(new LoginInputWatcher(this, usernameInput));
		passwordInput.addTextChangedListener(new LoginInputWatcher(this, passwordInput));
		
		passwordInput.setOnEditorActionListener(this);
	}

	/**
	 * 初始化登录组件
	 */
	private void initLogin() {
		TBMsgMgr.getInstance().init();
		loginCallback = new LoginListener(this);
		// Uses the app key, secret and ttid from string resources; doLogin needs this built first.
		authInfo = new TBAuthInfo(getString(R.string.appKey), getString(R.string.appSecret), getString(R.string.appTtid));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		x.a(LoginActivity.class.getName(), "登陆");
		initViews();
		bindListeners();
		initLogin();
	}
	
	/**
	 * Runs LoginTokenSaveTask on a new two-thread ThreadPage that destroys itself when done.
	 */
	final void fetchCheckCode() {
		ThreadPage threadPage = new ThreadPage(2);
		threadPage.setAutoDestory(true);
		
		threadPage.execute(new LoginTokenSaveTask(this), 2);
	}
	
	/**
	 * 向调用该activity的activity返回操作结果
	 */
	final void finishWithResult() {
		ShopStreetApp.loggedIn = true;
		// Without a "from" extra the default 1 applies, so the user's nick is added to the
		// returned intent. The intent received at start is sent back, and this method does not
		// call finish() itself.
		int from = intent.getIntExtra("from", 1);
		switch(from) {
		case 1:
			intent.putExtra("nick", UserSession.getUserNick());
			break;
		}
		setResult(RESULT_OK, intent);
	}

	/**
	 * 提交登陆请求
	 */
	private void doLogin() {
		// Inputs are trimmed, so a name or password of only spaces counts as empty and stops the
		// login with a toast.
		String username = usernameInput.getText().toString().trim();
		if (username.length() == 0) {
			Toaster.showToast(R.string.username_empty, Toast.LENGTH_SHORT, -100);
			return;
		}

		String password = passwordInput.getText().toString().trim();
		if (password.length() == 0) {
			Toaster.showToast(R.string.password_empty, Toast.LENGTH_SHORT, -100);
			return;
		}

		TBLoginParams loginParams = new TBLoginParams();
		loginParams.setUsername(username);
		loginParams.setPassword(password);
		if (checkCodeId != null) {
			String checkCode = checkCodeInput.getText().toString().trim();
			if (checkCode.length() == 0) {
				Toaster.showToast(R.string.notice_check_code, Toast.LENGTH_SHORT, -100);
				return;
			}
			loginParams.setCheckCodeId(checkCodeId);
			loginParams.setCheckCode(checkCode);
		}
		LoginMessageSender.sendLogin(LoginActivity.this, loginCallback, authInfo, loginParams);
		// The progress dialog opens after the request is sent.
		ProgressDialogHelper.showProgress(LoginActivity.this, R.string.notice_logintip);
	}

	/**
	 * 隐藏键盘
	 */
	final void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			// Downloads the image only when both the id and the URL are known; the callback object
			// receives the download result.
			if (checkCodeId != null && checkCodeUrl != null) {
				ApiRequestMgr.getInstance().downloadImage(checkCodeUrl, new LoginCaptchaCallback(this));
				checkCodeLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			checkCodeIcon.setImageBitmap(checkCodeBitmap);
			checkCodeIcon.invalidate();
			break;
		}
		return true;
	}
	
	/**
	 * Initialized as a field, so it exists before onCreate calls bindListeners.
	 */
	private View.OnTouchListener touchListener = new ClearTextTouchListener(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_left_button:
			finish();
			break;
		case R.id.login_right_button:
			doLogin();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the Done action of the password field submits; other actions return false and keep
		// their default handling.
		if(actionId == EditorInfo.IME_ACTION_DONE) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
			doLogin();
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onResume() {
		x.a(LoginActivity.class.getName());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		x.c(LoginActivity.class.getName());
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		x.b(LoginActivity.class.getName());
		super.onPause();
	}
	
}
