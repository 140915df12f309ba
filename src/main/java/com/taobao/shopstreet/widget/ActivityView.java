/*
 * Shows one activity's picture, detail text and paged comment list inside a DetailScroll, with a
 * comment bar that slides in when the comments expand. setActivityInfo fills the header, starts
 * the picture load through an ImageGroupImp and, when commentCount is positive, gives run to a
 * ThreadPage. run fetches page pageIndex into commentResponse and posts a code to uiHandler, and
 * handleMessage then builds or extends the list. Pulling to refresh moves pageIndex forward until
 * it reaches totalPages. Keyboard state is inferred from height changes in onSizeChanged, and
 * submitComment runs an ActivityPostTask whose ApiResult2 reaches handleMessage as
 * postCommentFinishMessage.
 */
package com.taobao.shopstreet.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.taobao.util.SafeHandler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.LoginActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.adapter.CommentsAdapter;
import com.taobao.shopstreet.connectorhelper.ActivityCommentListRequest;
import com.taobao.shopstreet.connectorhelper.ActivityInfo;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;

/**
 * @title: ActivityView
 *
 * @description: 活动详情显示View
 */
public class ActivityView extends LinearLayout implements
		Handler.Callback, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<android.widget.ListView>, DetailCallback, ImageListener, Runnable {

	private ImageView imageView;
	private TextView detailText; // 活动详述
	private LinearLayout commentLayout; // 评论layout
	private PullToRefreshListView commentList; // 评论列表
	/**
	 * Slid in by onReachTop and out by onReachBottom with 500 ms translate animations.
	 */
	LinearLayout sendCommentBar; // 内容编辑行布局
	EditText commentEdit; // 发送内容编辑框
	private Button commitButton; // 发送评论按钮
	private View bottomBar; // 发送评论栏
	private View commentNumLayout; // 评论控制布局
	private TextView commentNumView; // 评论计数
	
	DetailScroll scrollView; // 详情滚动控件

	/**
	 * Set by onReachTop and cleared by onReachBottom. A tap on the comment-count row reads it to
	 * choose between expanding and collapsing.
	 */
	private boolean commentsExpanded = false; // 评论是否展开

	ActivityInfo activityInfo; // 活动详情

	/**
	 * Written by run on the ThreadPage task and read by handleMessage once commentListMessage
	 * arrives.
	 */
	private com.taobao.shopstreet.connectorhelper.CommentListResult commentResponse; // 获取评论列表网络响应

	private int totalPages; // 评论总页数
	/**
	 * Starts at 1. onRefresh increments it before loading, and handleMessage steps it back when a
	 * later page fails; for example, a failed page 2 returns it to 1.
	 */
	private int pageIndex = 1; // 当前页索引

	/**
	 * Null until a first page with messages arrives. Later pages are appended to it, and
	 * onItemClick reads from it.
	 */
	private ArrayList comments; // 评论列表数据
	private CommentsAdapter commentAdapter; // 评论列表适配器

	/**
	 * Set by showKeyboard and by a shrinking height, and cleared by hideKeyboard, by a growing
	 * height and by onTouch.
	 */
	private boolean keyboardVisible; // 键盘是否显示

	/**
	 * A value of -1 means the comment is not a reply. onItemClick sets both ids, and they reset
	 * when the keyboard closes over empty input.
	 */
	long replyToId = -1; // 回复给某个评论ID
	long replyToUid = -1; // 回复给某个用户ID

	/**
	 * Codes that uiHandler delivers to handleMessage; each value must stay unique.
	 */
	private static final int commentListMessage = 2; // 已获取评论列表
	private static final int hideCommitButtonMessage = 6; // 隐藏提交按钮
	private static final int showCommitButtonMessage = 7; // 显示提交按钮
	private static final int postCommentFinishMessage = 13; // 提交评论完成

	private static final int networkErrorCode = 99; // 网络错误
	private static final int noMoreMessage = 102; // 加载完毕

	private ProgressDialog waitDialog;

	Handler uiHandler; // UI线程Handler

	/**
	 * Kept so that releaseImages can free them. feedImage replaces imageHandler on every callback.
	 */
	private ImageGroupImp imageGroup;
	private ImageHandler imageHandler;

	public ActivityView(Context context) {
		super(context);
		initLayout(context);
	}

	public ActivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	/** 初始化界面布局 */
	private void initLayout(Context context) {
		// Created before any loading can start, so run and onSizeChanged always have a handler to
		// post to.
		uiHandler = new SafeHandler(this);
		// Inflated without a parent, then added as a child of this layout once the listeners are
		// bound.
		View v = LayoutInflater.from(context).inflate(
				R.layout.activity_view, null);
		imageView = (ImageView) v.findViewById(R.id.activity_image);
		detailText = (TextView) v.findViewById(R.id.activity_detail_text);
		commentLayout = (LinearLayout) v.findViewById(R.id.activity_comment_layout);
		commentList = (PullToRefreshListView) v.findViewById(R.id.activity_comment_list);
		sendCommentBar = (LinearLayout) v.findViewById(R.id.activity_send_commentbar);
		commentEdit = (EditText) v.findViewById(R.id.activity_comment_edittext);
		commitButton = (Button) v.findViewById(R.id.activity_comment_commit);
		commentNumLayout = v.findViewById(R.id.activity_comment_numlayout);
		commentNumView = (TextView) v.findViewById(R.id.activity_comment_num);
		scrollView = (DetailScroll) v.findViewById(R.id.activity_scroll);
		bottomBar = v.findViewById(R.id.activity_bottombar);
		bindListeners();
		addView(v);
	}

	/** 加载顶部面板活动详情 */
	private void loadActivityInfo() {
		// A null info leaves every view empty, and no comments are requested.
		if (activityInfo != null) {
			detailText.setText(activityInfo.detail);
			// The count text is the number followed by the comment label; for example, 5 gives "5"
			// and then the label. It is replaced with totalCount once a page arrives.
			commentNumView.setText(activityInfo.commentCount
					+ getResources().getString(R.string.comment));
			ArrayList uris = new ArrayList();
			uris.add(activityInfo.pic);
			// Passes the single picture URL to an image group that calls back feedImage when the
			// image is ready.
			imageGroup = new ImageGroupImp("activity_view",
					ShopStreetApp.instance, 1, 0);
			imageGroup.setImageListener(this);
			imageGroup.setURIList(uris);
			imageGroup.start();

			// Comments are requested only when the activity reports at least one.
			if (activityInfo.commentCount > 0) {
				loadComments();
			}
		}
	}

	/** 加载评论列表 */
	private void loadComments() {
		// Each call starts a new ThreadPage running run for the current pageIndex.
		ThreadPage threadPage = new ThreadPage(1);
		threadPage.setAutoDestory(true);
		threadPage.execute(this, 1);
	}

	/** 绑定可点击监听 */
	private void bindListeners() {
		commentNumLayout.setOnClickListener(this);
		scrollView.setDetailScrollListener(this);
		// Touches on the scroll area go to onTouch, which closes an open keyboard.
		scrollView.setOnTouchListener(this);
		commentEdit.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		commentList.setOnRefreshListener(this);
	}

	/** 显示软键盘 */
	private void showKeyboard() {
		commentEdit.requestFocus();
		// Hides the bottom bar and sets keyboardVisible right away, before onSizeChanged sees the
		// keyboard.
		bottomBar.setVisibility(View.GONE);
		((InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(commentEdit, 0);
		keyboardVisible = true;
	}

	/** 隐藏软键盘 */
	private void hideKeyboard() {
		((InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				commentEdit.getWindowToken(), 0);
		keyboardVisible = false;
	}

	@Override
	public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ListView> refreshView) // 上拉加载下一页评论
	{
		// For example, pageIndex 2 of 3 loads page 3. At 3 of 3, only noMoreMessage is posted,
		// which ends the refresh indicator.
		if (pageIndex < totalPages) {
			pageIndex++;
			loadComments();
		} else {
			uiHandler.sendEmptyMessage(noMoreMessage);
		}
	}
	
	/** 提交评论 */
	public void submitComment() {
		// A new dialog is created for each submission, and postCommentFinishMessage dismisses it.
		waitDialog = new ProgressDialog(getContext());
		waitDialog.setMessage(getResources().getString(R.string.please_wait));
		waitDialog.show();

		ThreadPage threadPage = new ThreadPage(1);
		threadPage.setAutoDestory(true);
		threadPage.execute(new ActivityPostTask(this), 1);
	}

	@Override
	public void onReachTop() {
		// Moves the bar from one of its own heights below its place up to its place.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0); // 位移动画
		animation.setDuration(500);
		animation.setAnimationListener(new ActivityShowListener(this));
		sendCommentBar.startAnimation(animation);

		// The scroll target is the content height minus the viewport height; for example, 1800 −
		// 800 = 1000 reaches the bottom.
		scrollView.scrollToY((scrollView.getChildAt(0).getHeight()
				- scrollView.getHeight())); // 直接滚动至底部
		commentsExpanded = true;
		scrollView.setHasScrollToBottom(true);
		scrollView.setHasScrollToTop(false);
		invalidate();
	}

	@Override
	public void onReachBottom() {
		// The reverse of onReachTop: it slides the bar down by its own height, scrolls to 0 and
		// clears commentsExpanded.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(500);
		animation.setAnimationListener(new ActivityHideListener(this));
		sendCommentBar.startAnimation(animation);

		scrollView.scrollToY(0); // 直接滚动至顶部
		commentsExpanded = false;
		scrollView.setHasScrollToTop(true);
		scrollView.setHasScrollToBottom(false);
		invalidate();
	}

	public void releaseImages() {
		// Each resource is released only if it was ever created.
		if (imageGroup != null) {
			imageGroup.destroy();
		}
		if (imageHandler != null) {
			ImagePool.instance().releaseImageHandler(imageHandler);
		}
	}

	@Override
	public void feedImage(int index, String url, int status) {
		imageHandler = ImagePool.instance().getImageHandler(url, 0);
		// A null handler leaves the image view as it was.
		if (imageHandler != null) {
			Drawable d = imageHandler.getDrawable();
			// Sets the image height to the parent's width scaled by the drawable's aspect ratio,
			// rounded up. For example, a parent 480 wide and a 300×200 drawable give
			// ceil(480×200/300) = 320.
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, (int) Math.ceil((double) ((View) (imageView
							.getParent())).getWidth()
							* d.getIntrinsicHeight()
							/ d.getIntrinsicWidth()));
			imageView.setLayoutParams(layoutParams);
			imageView.setImageDrawable(d);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case commentListMessage: // 获取评论列表返回显示
			// On page 1, a null or failed response changes nothing. On later pages it steps
			// pageIndex back, so the next pull retries the same page.
			if (commentResponse != null && commentResponse.isSuccess()) {
				commentNumView.setText(commentResponse.totalCount
						+ getResources().getString(R.string.comment));
				totalPages = commentResponse.totalPage;
				// Later pages are appended to the list, which page 1 must already have created
				// along with commentAdapter.
				if (pageIndex > 1) // 分页
				{
					if (commentResponse.messages != null) comments.addAll(commentResponse.messages);
					commentAdapter.notifyDataSetChanged();
					commentList.onRefreshComplete();
				} else if (commentResponse.messages != null
						&& commentResponse.messages.size() > 0) {
					// Page 1 replaces the list and the adapter, and shows the comment layout only
					// when it has messages; an empty first page leaves the layout hidden.
					comments = commentResponse.messages;
					commentAdapter = new CommentsAdapter(getContext(), comments);
					((ListView) commentList.getRefreshableView())
							.setAdapter(commentAdapter);
					commentLayout.setVisibility(View.VISIBLE);
					scrollView.setHasComments(true);
					((ListView) commentList.getRefreshableView())
							.setOnItemClickListener(this);
				}
			} else if (pageIndex > 1) {
				pageIndex--;
				commentList.onRefreshComplete();
			}
			break;
		case hideCommitButtonMessage: // 用户弹出键盘后隐藏提交按钮
			bottomBar.setVisibility(View.GONE);
			break;
		case showCommitButtonMessage: // 用户关闭键盘后显示提交按钮
			bottomBar.setVisibility(View.VISIBLE);
			// Closing the keyboard over empty input ends reply mode: the default hint returns and
			// both reply ids go back to -1.
			if (commentEdit.getText().toString().trim().length() == 0) {
				commentEdit.setHint(R.string.send_comment_hint);
				replyToId = -1;
				replyToUid = -1;
			}
			break;
		case postCommentFinishMessage: // 提交评论完成
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			ApiResult2 result = (ApiResult2) msg.obj;
			// A null result skips everything after the dialog. Otherwise both success and failure
			// hide the keyboard and expand the comments.
			if (result != null) {
				if (result.isSuccess()) {
					commentEdit.setText("");
					// On success, comments reload from page 1 so that the new comment appears.
					pageIndex = 1;
					loadComments();
				} else {
					Toaster.showToast(result.getMsg());
				}
				hideKeyboard();
				onReachTop();
			}
			break;
		case networkErrorCode:
			commentList.onRefreshComplete();
			Toaster.showToast(R.string.networkerr); // 提示网络错误
			break;
		case noMoreMessage: // 已无更多评论
			commentList.onRefreshComplete();
			Toaster.showToast(R.string.no_more_comments); // 提示加载完毕
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_comment_numlayout: // 展开或收起评论列表
			if (commentsExpanded) {
				onReachBottom();
			} else {
				onReachTop();
			}
			break;
		case R.id.activity_comment_edittext: // 弹出键盘
			if (!keyboardVisible) {
				showKeyboard();
			}
			break;
		case R.id.activity_comment_commit: // 提交评论
		{
			String text = commentEdit.getText().toString().trim();
			commitButton.setClickable(false);
			// Empty or whitespace-only text only shows a notice. A user who is not logged in is
			// sent to LoginActivity for a result instead of posting.
			if (text != null && text.length() > 0) {
				if (ShopStreetApp.loggedIn) {
					submitComment();
				} else {
					Intent intent = new Intent(getContext(), LoginActivity.class); // 未登录时先登录
					((Activity) getContext()).startActivityForResult(intent,
							13);
				}
			} else {
				Toaster.showToast(R.string.notice_empty_input);
			}
			commitButton.setClickable(true);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (!keyboardVisible) {
			showKeyboard();
		}

		// The list position is one ahead of the comment index; for example, position 3 reads
		// comments[2]. Position 0 only opens the keyboard.
		if (position > 0 && comments != null) {
			commentEdit.setHint("回复" + ((com.taobao.shopstreet.connectorhelper.CommentItem) (comments.get(position - 1))).nick + ":");
			replyToId = ((com.taobao.shopstreet.connectorhelper.CommentItem) (comments.get(position - 1)))
					.messageId;
			replyToUid = ((com.taobao.shopstreet.connectorhelper.CommentItem) (comments.get(position - 1)))
					.userId;
		}
	}

	@Override
	public void onProgress(String url, int progress, int total,
			String mimetype, int status) {

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A shrinking height is taken as the keyboard opening and a growing one as it closing. An
		// oldh of 0 is ignored; for example, 1200 to 700 posts hideCommitButtonMessage.
		if (oldh > 0 && h < oldh) // size减小表示键盘弹出
		{
			uiHandler.sendEmptyMessage(hideCommitButtonMessage);
			keyboardVisible = true;
		} else if (oldh > 0 && h > oldh) // size变大表示键盘关闭
		{
			uiHandler.sendEmptyMessage(showCommitButtonMessage);
			keyboardVisible = false;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Closes an open keyboard and restores the bottom bar. Returning false lets the scroll
		// view handle the touch as usual.
		if (keyboardVisible) {
			((InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					commentEdit.getWindowToken(), 0);
			bottomBar.setVisibility(View.VISIBLE);
			keyboardVisible = false;
		}
		return false;
	}

	@Override
	public void run() {
		// Reads activityInfo and pageIndex as they are when the task runs. When offline, it posts
		// networkErrorCode and sends no request.
		if (NetWork.isNetworkAvailable(ShopStreetApp.instance)) {
			ApiClient net = new ApiClient(ShopStreetApp.instance, null, null);
			ActivityCommentListRequest helper = new ActivityCommentListRequest(); // 请求评论列表
			helper.setActivityId(Long.toString(activityInfo.activityId));
			helper.setPage(pageIndex);
			net.setHelper(helper);
			commentResponse = (com.taobao.shopstreet.connectorhelper.CommentListResult) net
					.send(null);
			// Posted even when the response is null, which handleMessage treats as a failure.
			uiHandler.sendEmptyMessage(commentListMessage);
		} else {
			uiHandler.sendEmptyMessage(networkErrorCode);
		}
	}

	/**
	 * Nothing loads until this is called, and each call restarts the header, image and comment
	 * loading.
	 */
	public void setActivityInfo(ActivityInfo info) {
		activityInfo = info;
		loadActivityInfo();
	}

}
