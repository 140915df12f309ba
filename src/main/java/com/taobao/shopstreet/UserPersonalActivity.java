/*
 * Shows another user's profile page and lets the logged-in user follow or unfollow them. onCreate
 * reads userId from the intent, shows a loading dialog and runs run() on a ThreadPage. run()
 * fetches a UserInfoResult into profile and posts loadCode, or networkErrorCode when offline, to
 * uiHandler. handleMessage fills the PersonalPage and sets the follow button label. Following
 * needs a login, reached through LoginActivity with request code 11, and its result message 11
 * toggles profile.ifAtten. Request codes 123 and 124 reload the album or item list when a child
 * screen reports a deletion.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.taobao.util.SafeHandler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.UserInfoRequest;
import com.taobao.shopstreet.connectorhelper.UserInfoResult;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.widget.PersonalPage;
import com.taobao.statistic.x;

public class UserPersonalActivity extends Activity implements Callback,
		OnClickListener, Runnable {
	// 各控件定义
	private Button backButton;
	private Button followButton;
	private PersonalPage personalPage;
	// 用于提示用户从网络获取数据
	private ProgressDialog loadingDialog;
	// 用于接收被加关注的目标用户的id
	String userId;

	UserInfoResult profile;

	/**
	 * These what codes are shared by run() and handleMessage; loadCode is also passed to
	 * ThreadPage.execute.
	 */
	private final int networkErrorCode = 99;
	private final int loadCode = 1;
	/**
	 * Created in onCreate with this activity as its Callback, so results from the worker thread
	 * are handled in handleMessage.
	 */
	SafeHandler uiHandler;

	// 关注或取消关注
	public void followUser() {
		// 检测目标用户是否是当前登录用户本人,如果是提示用户不能关注自己
		String currentUserId = UserSession.getUserId();
		// A null userId skips the self-check and still starts the follow task.
		if (userId != null && userId.equals(currentUserId)) {
			Toaster.showToast(R.string.hint_follow_self);
		} else {

			ThreadPage threadPage = new ThreadPage(1);
			threadPage.setAutoDestory(true);
			// Runs with what code loadCode (1); UserInfoLoadTask posts its result as message 11.
			threadPage.execute(new UserInfoLoadTask(this), loadCode);

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message dismisses the dialog shown in onCreate; calling dismiss again on a closed
		// dialog has no effect, so later follow results pass here harmlessly.
		loadingDialog.dismiss();
		switch (msg.what) {
		case loadCode:
			if (profile != null && profile.isSuccess()) {
				personalPage.setUserInfo(profile);
				// Only the followed case changes the label; otherwise the button keeps its text
				// from the layout.
				if (profile.ifAtten){
					followButton.setText(R.string.cancel_follow);
				}
			}
			break;
		case networkErrorCode:
			Toaster.showToast(R.string.networkerr);
			break;
		case 11:
			followButton.setClickable(true);
			ApiResult2 followResult = (ApiResult2)msg.obj;
			if(followResult != null && followResult.isSuccess()){
				// Without a loaded profile the task followed.
				if(profile != null)
					profile.ifAtten = !profile.ifAtten;
				// Example: ifAtten false and success gives ifAtten true, so the label becomes
				// cancel_follow. A null profile always shows cancel_follow.
				if(profile == null || profile.ifAtten){
					followButton.setText(R.string.cancel_follow);
				}else {
					followButton.setText(R.string.follow);
				}
			}
			break;
		}

		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; for codes 123 and 124, data is read without a null check.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 11:
				followUser();
				break;
			case 123:
				if (data.getBooleanExtra("delete", false)) {
					personalPage.getMyAlbumList().refresh();
				}
				break;
			case 124:
				if (data.getBooleanExtra("delete", false)) {
					personalPage.getMyItemList().reloadCurrentPage();
				}
				break;
			}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ta_personal_backbutton:
			finish();
			break;
		case R.id.ta_personal_gzbutton:
			// Re-enabled when message 11 arrives, or right after the login screen is launched.
			followButton.setClickable(false);
			if(ShopStreetApp.loggedIn){
				// 关注或取消关注该用户
				followUser();			
			}else{
	            // 重定向到登陆页面
				startActivityForResult(new Intent(this, LoginActivity.class), 
						 11);	
				followButton.setClickable(true);
			}
			break;
              
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.a(UserPersonalActivity.class.getName(), "TA的爱逛街");
		setContentView(R.layout.ta_personal);

		backButton = (Button) findViewById(R.id.ta_personal_backbutton);
		followButton = (Button) findViewById(R.id.ta_personal_gzbutton);
		personalPage = (PersonalPage) findViewById(R.id.ta_personal_personalpage);
		personalPage.setPageText(false);

		backButton.setOnClickListener(this);
		followButton.setOnClickListener(this);

		uiHandler = new SafeHandler(this);
		// 接收被关注用户的id
		userId = getIntent().getStringExtra("userId");

		// Shown before loading starts and closed by the first message handled.
		loadingDialog = new ProgressDialog(UserPersonalActivity.this);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.show();

		// 加载数据
		ThreadPage threadPage = new ThreadPage(1);
		threadPage.execute(this, loadCode);
		threadPage.setAutoDestory(true);

	}

	@Override
	protected void onDestroy() {
		// 释放列表内存
		if (personalPage.getMyItemList() != null) {
			personalPage.getMyItemList().clearAll();
		}

		if (personalPage.getMyAlbumList() != null) {
			personalPage.getMyAlbumList().release();
		}

		// 回收图片内存
		personalPage.releaseImages();
		x.c(UserPersonalActivity.class.getName());
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		x.a(UserPersonalActivity.class.getName());
		super.onResume();
	}

	@Override
	protected void onStop() {
		x.b(UserPersonalActivity.class.getName());
		super.onStop();
	}

	@Override
	public void run() {

		// 检查网络连接
		if (NetWork.isNetworkAvailable(UserPersonalActivity.this)) {
			// 获取用户信息的请求. 并将目标用户的userId放入参数params内
			UserInfoRequest params = new UserInfoRequest(userId);
			params.setSidRequired(true);
			// 请求网络获取数据
			ApiClient client = new ApiClient(ShopStreetApp.instance, null,
					params);
			// profile is assigned before loadCode is posted, so handleMessage sees the new result.
			profile = (UserInfoResult) client.send((byte[]) null);
			uiHandler.sendEmptyMessage(loadCode);

		} else {
			uiHandler.sendEmptyMessage(networkErrorCode);
		}

	}

}
