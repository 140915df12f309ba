/*
 * Shows the signed-in user's personal page and a message center as two tabs of one inflated
 * layout, and loads the user's profile in the background. onCreateView looks up the views, selects
 * the left tab, shows a loading dialog and hands run to a ThreadPage. run fills userInfo and posts
 * a code to safeHandler, whose callback is handleMessage; handleMessage closes the dialog and
 * copies the profile into the personal page and the four count views. onClick switches tabs by
 * visibility and selection state, logs out, or opens other activities. The four count views
 * respond only once userInfo is non-null.
 */
package com.taobao.shopstreet.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.taobao.util.SafeHandler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.BeLikedActivity;
import com.taobao.shopstreet.CommentsOnMeActivity;
import com.taobao.shopstreet.FavoriteActivity;
import com.taobao.shopstreet.FollowsAndFansActivity;
import com.taobao.shopstreet.FrontItemDetailActivity;
import com.taobao.shopstreet.LegalActivity;
import com.taobao.shopstreet.MyCommentsActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetActivity;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.ShopStreetMessageActivity;
import com.taobao.shopstreet.connectorhelper.UserInfoRequest;
import com.taobao.shopstreet.connectorhelper.UserInfoResult;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.widget.PersonalPage;
import com.taobao.statistic.CT;
import com.taobao.statistic.x;

/**
 * Title: MessageCenterFragment
 * 
 * Description: 个人中心片段
 */
public class MessageCenterFragment extends StatFragment implements Handler.Callback,
		View.OnClickListener, Runnable {

	/**
	 * Left tab button. Its selected state decides whether personalPage or messageCenterFrame is
	 * showing, and which name onPageStart and onPageEnd pass on.
	 */
	private Button leftTabButton;

	private Button rightTabButton;

	private Button logoutButton; // 退出按钮

	private PersonalPage personalPage; // 个人页通用布局

	private TextView followsCountView; // 关注人数
	private TextView fansCountView; // 粉丝人数
	private TextView myLoveCountView; // 我的喜欢数
	private TextView loveMeCountView; // 喜欢我的人数
	private Button commentMeButton; // 评论我的按钮
	private Button myCommentButton; // 我的评论按钮
	private Button loveBroadcastButton; // 喜欢广播按钮
	private Button feedbackButton; // 意见反馈按钮
	private Button copyrightButton; // 版权声明按钮

	/**
	 * Message codes that run posts and handleMessage switches on. They are final and set from
	 * constants, so they can serve as case labels, and they must stay distinct.
	 */
	private final int networkErrorCode = 99; // 网络错误
	private final int loadUserInfoCode = 1; // 读取个人资料

	/**
	 * Written by run on the ThreadPage task and read by handleMessage and onClick. It is null
	 * until the first response has been stored.
	 */
	private UserInfoResult userInfo; // 用户信息

	private Handler safeHandler; // UI线程中的Handler

	/**
	 * Shown in onCreateView before loading starts. Both message branches in handleMessage dismiss
	 * it, so it closes on success and on network failure alike.
	 */
	private ProgressDialog loadingDialog; // 等待对话框

	/**
	 * Made visible in place of personalPage when the right tab is selected, and hidden again when
	 * the left tab is chosen.
	 */
	private View messageCenterFrame; // 我的消息版面

	public MessageCenterFragment() {
		super();
	}

	/** 为按钮设置监听 */
	private void setClickListeners() {
		// Every clickable view routes here to onClick, which tells them apart by view id.
		leftTabButton.setOnClickListener(this);
		rightTabButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		followsCountView.setOnClickListener(this);
		fansCountView.setOnClickListener(this);
		loveMeCountView.setOnClickListener(this);
		myLoveCountView.setOnClickListener(this);
		commentMeButton.setOnClickListener(this);
		myCommentButton.setOnClickListener(this);
		loveBroadcastButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		copyrightButton.setOnClickListener(this);
	}

	/** 更新关注、喜欢计数 */
	private void updateCounts() {
		// Each count is rendered as two lines through Html.fromHtml: the number, a break, then the
		// label, e.g. atten 12 gives "12" above the follow label.
		String gzText = Integer.toString(userInfo.atten) + "<br/>"
				+ getResources().getString(R.string.personal_gz);
		followsCountView.setText(Html.fromHtml(gzText));

		String followText = Integer.toString(userInfo.fans) + "<br/>"
				+ getResources().getString(R.string.personal_follow);
		fansCountView.setText(Html.fromHtml(followText));

		// The "my love" figure is the sum of loved items and loved albums, e.g. 3 items and 2
		// albums show 5; the intent for this view passes loves instead.
		String loveText = Integer.toString(userInfo.loveItem + userInfo.loveAlbum) + "<br/>"
				+ getResources().getString(R.string.personal_my_love);
		myLoveCountView.setText(Html.fromHtml(loveText));

		String loveMeText = Integer.toString(userInfo.beLoves) + "<br/>"
				+ getResources().getString(R.string.personal_love_me);
		loveMeCountView.setText(Html.fromHtml(loveMeText));
	}

	@Override
	public void onPageStart() {
		// A selected left tab means the personal page is showing, so the class name is passed;
		// otherwise the message-center name is passed.
		if (leftTabButton.isSelected()) {
			x.a(MessageCenterFragment.class.getName());
		} else {
			x.a("MessageCenter");
		}
	}

	@Override
	public void onPageEnd() {
		// Mirrors onPageStart, so the same name is used at the start and the end of a visit.
		if (leftTabButton.isSelected()) {
			x.b(MessageCenterFragment.class.getName());
		} else {
			x.b("MessageCenter");
		}
	}

	/**
	 * Gives run to a new ThreadPage, tagged with loadUserInfoCode. Each call builds its own
	 * ThreadPage.
	 */
	public void startLoading() {
		ThreadPage threadPage = new ThreadPage(1);
		threadPage.execute(this, loadUserInfoCode);
		threadPage.setAutoDestory(true);
	}

	/** 刷新相册列表 */
	public void refreshAlbums() {
		personalPage.getMyAlbumList().refresh();
	}

	/**
	 * Items reload only the page currently shown, while albums use a full refresh.
	 */
	public void refreshItems() {
		personalPage.getMyItemList().reloadCurrentPage();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what) {
		case loadUserInfoCode: {
			// The dialog is dismissed before the result is checked, so it also closes when the
			// response is null or failed.
			loadingDialog.dismiss();
			// A null or unsuccessful response leaves the personal page and the counts unchanged.
			// updateCounts relies on this check, because it dereferences userInfo.
			if (userInfo != null && userInfo.isSuccess()) {
				personalPage.setUserInfo(userInfo);
				updateCounts();
			}
			break;
		}
		// Posted by run when no network is available. No request is made in that case.
		case networkErrorCode:
			loadingDialog.dismiss();
			Toaster.showToast(R.string.networkerr);
			break;
		default:
			break;
		}
		// Returning false means the Handler's own handleMessage also runs after this callback, as
		// the Handler.Callback contract says.
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_top_leftbtn:
			// This guard makes a tap on the tab that is already selected do nothing.
			if (!leftTabButton.isSelected()) {
				personalPage.setVisibility(View.VISIBLE);
				messageCenterFrame.setVisibility(View.GONE);
				leftTabButton
						.setBackgroundResource(R.drawable.left_h);
				rightTabButton
						.setBackgroundResource(R.drawable.top_rightbutton_bg);

				// The name of the newly shown tab goes to x.a and the name of the hidden tab goes
				// to x.b, the same pairing onPageStart and onPageEnd use.
				x.a(MessageCenterFragment.class.getName());
				x.b("MessageCenter");

				// Selection is updated last. The guard above, onPageStart and onPageEnd all read
				// it.
				leftTabButton.setSelected(true);
				rightTabButton.setSelected(false);
			}
			break;
		case R.id.personal_top_rightbtn:
			if (!rightTabButton.isSelected()) {
				personalPage.setVisibility(View.GONE);
				messageCenterFrame.setVisibility(View.VISIBLE);
				leftTabButton
						.setBackgroundResource(R.drawable.top_leftbutton_bg);
				rightTabButton
						.setBackgroundResource(R.drawable.right_h);

				x.a("MessageCenter");
				x.b(MessageCenterFragment.class.getName());

				rightTabButton.setSelected(true);
				leftTabButton.setSelected(false);
			}
			break;
		case R.id.personal_button_logout: { // 退出登录
			// The stored login and the app-wide flag are cleared before the host activity removes
			// this fragment and resets the front page.
			UserSession.clearLoginInfo();
			ShopStreetApp.loggedIn = false; // 未登录
			// The host must be a ShopStreetActivity, or this cast throws ClassCastException.
			ShopStreetActivity targetActivity = (ShopStreetActivity) getActivity();
			targetActivity.removePersonalFragment(); // 删除个人中心片段
			targetActivity.getFrontpageFragment().setLoginText(
					getString(R.string.login)); // 登录文本
			// Sends the user back to the front-page tab after its login text has been reset.
			targetActivity.selectTab(R.id.main_tab_frontpage); // 进入首页
			com.taobao.statistic.e.a("");
			break;
		}
		case R.id.message_center_gz_num: { // 我关注的
			// The count views respond only after userInfo has been received; before that, a tap
			// does nothing.
			if (userInfo != null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FollowsAndFansActivity.class);
				// Uses the same target activity as the fans case below. The two cases differ only
				// in which boolean extra is set.
				intent.putExtra("follow", true);
				intent.putExtra("uid", userInfo.userId);
				getActivity().startActivity(intent);
			}
			break;
		}
		case R.id.message_center_follow_num: { // 关注我的
			if (userInfo != null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FollowsAndFansActivity.class);
				intent.putExtra("fan", true);
				intent.putExtra("uid", userInfo.userId);
				getActivity().startActivity(intent);
				x.a(CT.Button, "消息_关注我的"); // 按钮统计
			}
			break;
		}
		case R.id.message_center_my_love: { // 我的喜欢
			if (userInfo != null) {
				Intent intent = new Intent(getActivity(),
						FavoriteActivity.class); // 进入我的喜欢
				intent.putExtra("uid", userInfo.userId);
				intent.putExtra("num_loves", userInfo.loves);
				intent.putExtra("title_text",
						getString(R.string.personal_my_love));
				getActivity().startActivity(intent);
			}
			break;
		}
		case R.id.message_center_love_me: { // 喜欢我的
			// Checks that userInfo has loaded, but passes nothing from it to BeLikedActivity.
			if (userInfo != null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BeLikedActivity.class); // 进入喜欢我的
				getActivity().startActivity(intent);
			}
			break;
		}
		case R.id.message_center_comment_me: { // 评论我的
			Intent intent = new Intent(getActivity(),
					CommentsOnMeActivity.class);
			getActivity().startActivity(intent);
			x.a(CT.Button, "消息_评论我的");
			break;
		}
		case R.id.message_center_my_comment: { // 我的评论
			Intent intent = new Intent(getActivity(), MyCommentsActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case R.id.message_center_love_brocast: { // 喜欢广播
			Intent intent = new Intent(getActivity(),
					ShopStreetMessageActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case R.id.message_center_feedback: { // 意见反馈
			Intent intent = new Intent(getActivity(), FrontItemDetailActivity.class); // 进入意见反馈
			// Fixed iid and uid strings are passed as extras. This case starts the activity
			// through the fragment's startActivity rather than through getActivity().
			intent.putExtra("iid", "17652043");
			intent.putExtra("uid", "889620072");
			startActivity(intent);
			break;
		}
		case R.id.message_center_copyright_info: { // 版权信息
			Intent intent = new Intent(getActivity(), LegalActivity.class);
			// Points LegalActivity at a page bundled in the app's assets.
			intent.putExtra("URL", "file:///android_asset/legal.html");
			getActivity().startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created while the view is built and before startLoading, so the handler exists when run
		// posts to it.
		safeHandler = new SafeHandler(this);

		View rootView = inflater.inflate(R.layout.personal, container, false);
		// 找到所有的子控件
		leftTabButton = (Button) rootView.findViewById(R.id.personal_top_leftbtn);
		rightTabButton = (Button) rootView.findViewById(R.id.personal_top_rightbtn);
		logoutButton = (Button) rootView.findViewById(R.id.personal_button_logout);
		followsCountView = (TextView) rootView.findViewById(R.id.message_center_gz_num);
		fansCountView = (TextView) rootView.findViewById(R.id.message_center_follow_num);
		myLoveCountView = (TextView) rootView.findViewById(R.id.message_center_my_love);
		loveMeCountView = (TextView) rootView.findViewById(R.id.message_center_love_me);
		commentMeButton = (Button) rootView.findViewById(R.id.message_center_comment_me);
		myCommentButton = (Button) rootView.findViewById(R.id.message_center_my_comment);
		loveBroadcastButton = (Button) rootView.findViewById(R.id.message_center_love_brocast);
		feedbackButton = (Button) rootView.findViewById(R.id.message_center_feedback);
		copyrightButton = (Button) rootView.findViewById(R.id.message_center_copyright_info);
		personalPage = (PersonalPage) rootView.findViewById(R.id.personal_frame_me);
		messageCenterFrame = rootView.findViewById(R.id.personal_frame_messagecenter);
		
		// The left tab starts out selected, so the personal page is the first view shown. Only the
		// left button's background is changed here.
		leftTabButton.setSelected(true);
		rightTabButton.setSelected(false);
		leftTabButton.setBackgroundResource(R.drawable.left_h);
		
		setClickListeners(); // 为所有可点击子控件设置监听
		// 获取数据前，显示loading对话框
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.show();
		startLoading(); // 开始读取个人资料
		// Passes both page names with their labels, then the left tab's name alone, which matches
		// the left tab starting out selected.
		x.a(MessageCenterFragment.class.getName(), "个人中心_我");
		x.a("MessageCenter", "消息中心");
		x.a(MessageCenterFragment.class.getName());
		return rootView;
	}

	@Override
	public void onDestroy() {
		// The item and album lists are each checked for null before they are freed. personalPage
		// itself is expected to have been set in onCreateView.
		if(personalPage.getMyItemList() != null){ // 释放资源
			personalPage.getMyItemList().clearAll();
		}
		if(personalPage.getMyAlbumList() != null){
			personalPage.getMyAlbumList().release();
		}
		personalPage.releaseImages();
		
		// Both names are passed, because either tab may have been the active one.
		x.c(MessageCenterFragment.class.getName());
		x.c("MessageCenter");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the album list each time the fragment resumes, provided the page and its album
		// list exist.
		if(personalPage != null && 
				personalPage.getMyAlbumList() != null){
			refreshAlbums(); // 回来时刷新相册列表
		}
	}

	@Override
	public void run() {
		// Checks connectivity first. When the network is down, only networkErrorCode is posted and
		// no request is sent.
		if (NetWork.isNetworkAvailable(getActivity())) {
			UserInfoRequest request = new UserInfoRequest(
					UserSession.getUserId());
			request.setSidRequired(true);
			Object response = new ApiClient(ShopStreetApp.instance,
					null, request).send(null);
			// The cast result is stored before the message is posted, so handleMessage reads this
			// response. A null result is posted too, and handleMessage then leaves the page
			// unchanged.
			userInfo = (UserInfoResult) response;
			safeHandler.sendEmptyMessage(loadUserInfoCode);
		} else {
			safeHandler.sendEmptyMessage(networkErrorCode);
		}
	}

}
