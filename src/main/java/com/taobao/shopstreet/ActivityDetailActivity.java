/*
 * Shows one activity's detail screen: it loads the activity's info, then builds a header and a
 * paged comment list, and lets the user follow the activity (with an alarm at its start time),
 * comment or reply, and share it. Background runnables (this class's own run, LoadCommentsTask,
 * SubmitCommentTask and AttentionTask) are run through ThreadPage. They store results in shared
 * fields such as activityInfo and commentListResult, then post a message code to handler, and
 * handleMessage acts on each code. The header view and comment adapter exist only after message 1
 * reports success, so every comment and share action first checks activityInfo. Followed activity
 * ids persist in Prefs between visits.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.connector.ApiRequest;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.shopstreet.adapter.CommentsAdapter;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.ActivityCommentListRequest;
import com.taobao.shopstreet.connectorhelper.ActivityInfo;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.ActivityInfoRequest;
import com.taobao.shopstreet.connectorhelper.CommentItem;
import com.taobao.shopstreet.connectorhelper.CommentListResult;
import com.taobao.shopstreet.connectorhelper.PublishCommentRequest;
import com.taobao.shopstreet.data.ActivityAttentionRequest;
import com.taobao.shopstreet.util.BitmapUtil;
import com.taobao.shopstreet.widget.ActivityHeaderView;
import com.taobao.shopstreet.widget.CustomRelativeLayout;
import com.taobao.shopstreet.widget.ShareDialog;
import com.taobao.shopstreet.widget.SoftInputListener;
import com.taobao.shopstreet.wxapi.WXEntryActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.x;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.j;
import com.tencent.mm.sdk.openapi.n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityDetailActivity extends Activity implements Handler.Callback,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, SoftInputListener,
		Runnable{
	private CustomRelativeLayout rootView;
	private Button backButton;
	private Button followButton;
	private View followLayout;
	private Button commentButton;
	private Button shareButton;
	
	private PullToRefreshListView listView;
	private ActivityHeaderView headerView;
	
	private ShareDialog shareDialog;
	
	private CommentsAdapter commentAdapter;
	/**
	 * Backing list shared with commentAdapter: message 2 appends each fetched page to it, and
	 * refreshComments clears it.
	 */
	private final ArrayList comments = new ArrayList();
	/**
	 * Written by LoadCommentsTask and read when message 2 is handled.
	 */
	CommentListResult commentListResult;
	private View commentBar;
	EditText commentEdit;

	private Button submitButton;
	
	/**
	 * Taken from the "id" extra; every request uses it, and it is also the follow alarm's intent
	 * action.
	 */
	String activityId;
	ActivityInfo activityInfo;
	private ProgressDialog progressDialog;
	
	private int totalPages;
	/**
	 * Current comment page, counting from 1; totalPages comes from the last successful comment
	 * result.
	 */
	int page = 1;
	
	private boolean inputShowing;
	
	private boolean followed = false;
	/**
	 * Holds the ids of followed activities as both key and value. It is loaded from Prefs key
	 * "attention_activity" and written back there in onPause as a "|"-joined string.
	 */
	private HashMap attentionMap;
	
	/**
	 * -1 means a plain comment; onItemClick sets both ids for a reply, and onSoftInputHidden
	 * resets them.
	 */
	long replyCommentId = -1;
	long replyUserId = -1;
	
	private e wxApi;

	Handler handler;
	
	/**
	 * Splits on a literal "|" (escaped because split takes a regex) into a map of id to itself,
	 * e.g. "a|b|" gives {a=a, b=b}, since split drops trailing empty strings. Null or empty input
	 * gives an empty map, and duplicate ids collapse to one entry.
	 */
	private HashMap parseIdSet(String idStr){
		HashMap map = new HashMap();
		if(idStr == null || idStr.length() <= 0){
			return map;
		}
		
		String[] ids = idStr.split("\\|");
		for(String id : ids){
			map.put(id, id);
		}
		
		return map;
	}
	
	/**
	 * Opens ShareEditActivity for the given partner code with a 150x150 thumbnail of the header
	 * image, if there is one; request code 16 is answered in onActivityResult.
	 */
	private void shareTo(int type){
		Intent intent = new Intent(ActivityDetailActivity.this, ShareEditActivity.class);
		intent.putExtra("partner", type);
		intent.putExtra("type", 4);
		intent.putExtra("id", activityId);
		
		Drawable d = headerView.getActivityImage();
		if(d != null){
			Bitmap bitmap = BitmapUtil.scaleBitmap(BitmapUtil.drawableToBitmap(d), 150, 150);
			intent.putExtra("bitmap", bitmap);
		}
		
		startActivityForResult(intent, 16);
		
		shareDialog.dismiss();
	}
	
	/**
	 *  绑定各控件的监听器
	 */
	private void bindListeners() {
		rootView.setSoftInputListener(this);
		listView.setOnRefreshListener(this);
		backButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		ListView lv = listView.getRefreshableView();
		lv.setOnItemClickListener(this);
	}

	/**
	 * 加载活动详情
	 */
	private void loadActivity() {
		// The dialog shown here is dismissed at the top of handleMessage, whatever message code
		// arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		ThreadPage page = new ThreadPage(1);
		// The task executed is this activity's own run().
		page.execute(ActivityDetailActivity.this, 1);
		page.setAutoDestory(true);
	}

	/**
	 * 刷新评论列表
	 */
	private void refreshComments() {
		// Resets to page 1 and empties the list first, so the fresh page 1 replaces the old
		// comments instead of being appended to them.
		page = 1;
		comments.clear();// 删除之前数据
		commentAdapter.notifyDataSetChanged();
		loadComments();
	}

	/**
	 * 去服务器端取活动吐槽列表，并刷新显示
	 */
	private void loadComments() {
		ThreadPage page = new ThreadPage(1);
		page.setAutoDestory(true);//可以销毁
		page.execute(new LoadCommentsTask(ActivityDetailActivity.this), 1);
	}

	/**
	 * 关注接口实现
	 */
	private void sendAttention() {
		ThreadPage page = new ThreadPage(1);
		page.setAutoDestory(true);//可以销毁
		page.execute(new AttentionTask(ActivityDetailActivity.this), 1);
	}
	
	private void showCommentBar(){
		commentBar.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentEdit, 0);
	}
	
	private void submitComment(){
		// Reuses the dialog created by loadActivity when there is one.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	
		ThreadPage page = new ThreadPage(1);
		page.setAutoDestory(true);//可以销毁
		
		page.execute(new SubmitCommentTask(ActivityDetailActivity.this), 1);
	}
	
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
	}
	
	private void createShareDialog(){
		// This activity is passed as the click listener, so the share_dialog buttons are handled
		// in onClick.
		shareDialog = new ShareDialog(this, ActivityDetailActivity.this);
		Window win = shareDialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		shareDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		x.a(ActivityDetailActivity.class.getName(), "活动详情");
		wxApi = n.a(ActivityDetailActivity.this, getString(R.string.wx_share_appId));
		
		setContentView(R.layout.activity_detail);
		rootView = (CustomRelativeLayout) findViewById(R.id.activity_detail_rootview);
		
		backButton = (Button)findViewById(R.id.activity_title_back);
		followButton = (Button)findViewById(R.id.activity_title_gzbtn);
		followLayout = findViewById(R.id.activity_title_gzlayout);
		
		commentButton = (Button)findViewById(R.id.activity_title_comment);
		shareButton = (Button)findViewById(R.id.activity_title_share);
		
		commentBar = findViewById(R.id.activity_detail_commentbar);
		commentEdit = (EditText) findViewById(R.id.send_comment_bar_edittext);
		submitButton = (Button)findViewById(R.id.send_comment_bar_commit);
		
		listView = (PullToRefreshListView) findViewById(R.id.activity_detail_listview);
		listView.getRefreshableView().setDivider(this.getResources().getDrawable(R.drawable.indicator_line));
		listView.getRefreshableView().setDividerHeight(1);
		listView.getRefreshableView().setFadingEdgeLength(0);
		listView.getRefreshableView().setCacheColorHint(0);
		// Set on the inner ListView so that dragging the comment list hides the keyboard (see
		// onTouch).
		listView.getRefreshableView().setOnTouchListener(this);
		
		bindListeners();

		// Created before loadActivity starts any task, because every task posts its result to this
		// handler.
		handler = new Handler(this);

		activityId = getIntent().getStringExtra("id");
		loadActivity();
	}	
	
	@Override
	protected void onPause() {
		// attentionMap is non-null only after an activity with status 1 has loaded. Each id is
		// written followed by "|", e.g. {a, b} becomes "a|b|", which parseIdSet reads back;
		// HashMap order is not fixed.
		if(attentionMap != null){
			String value = "";
			Set<Map.Entry<String, String>> entrys = attentionMap.entrySet();
			for(Map.Entry<String, String> entry : entrys){
				value += entry.getValue() + "|";
			}
			Prefs.getInstance().putString("attention_activity", value);
		}
		x.b(ActivityDetailActivity.class.getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		x.a(ActivityDetailActivity.class.getName());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both objects are created only when the activity info loads successfully, so either may
		// still be null.
		if(headerView != null){
			headerView.release();
		}
		if(commentAdapter != null){
			commentAdapter.clearLoaders();
		}
		x.c(ActivityDetailActivity.class.getName());
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		progressDialog.dismiss();
		switch(msg.what){
		// On success, builds the header and adapter; comments are fetched only if the activity
		// reports more than zero.
		case 1://获取活动信息完成
			if(activityInfo != null && activityInfo.isSuccess()){
				headerView = new ActivityHeaderView(this, activityInfo);
				commentAdapter = new CommentsAdapter(this, comments);
				if(activityInfo.commentCount > 0){
					loadComments();
				}
				
				ListView lv = listView.getRefreshableView();
				// The header is added before setAdapter, as older ListView versions require.
				lv.addHeaderView(headerView);
				lv.setAdapter(commentAdapter);
				
				// Only status 1 shows the follow control; whether it is followed comes from the id
				// set saved in Prefs.
				if(activityInfo.status == 1){
					followLayout.setVisibility(View.VISIBLE);
					attentionMap = parseIdSet(Prefs.getInstance().getString("attention_activity"));
					if(attentionMap.containsKey(activityId)){
						followed = true;
						followButton.setBackgroundResource(R.drawable.activity_qxgz);
					}
				}
			}
			break;
		case 11://发送评论完成
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			ListView lv = listView.getRefreshableView();
			// onItemClick treats positions 0 and 1 as non-comments, so position 2 is the first
			// comment.
			lv.setSelection(2);
			ApiResult2 result = (ApiResult2) msg.obj;
			if(result != null && result.isSuccess()){
				// Reloads from page 1 and bumps the count locally, so the header shows the new
				// total without refetching the activity.
				refreshComments();
				activityInfo.commentCount++;
				headerView.updateCommentCount();
			}else if(result != null){
				Toaster.showToast(result.getMsg());
			}
				
			// The input is cleared and the keyboard hidden whether or not the post succeeded.
			commentEdit.setText("");
			hideKeyboard();
			break;
		case 2:// 获取完评论
			if(commentListResult != null && commentListResult.isSuccess()){
				totalPages = commentListResult.totalPage;
				if(commentListResult.messages != null){
					comments.addAll(commentListResult.messages);
					commentAdapter.notifyDataSetChanged();
				}
				// Pages above 1 come from a pull-to-refresh, so only they end the refresh
				// indicator. On failure the page is stepped back, e.g. a failed page 2 returns to
				// 1, and the next pull asks for page 2 again.
				if(page > 1){
					listView.onRefreshComplete();
				}
			}else if(page > 1){
				page--;
				listView.onRefreshComplete();
			}
			break;
		case 99:// 无网络
			Toaster.showToast(R.string.networkerr);
			break;
		case 102:// 无更多评论
			// Posted by onRefresh when no pages are left.
			listView.onRefreshComplete();
			Toaster.showToast(R.string.no_more_comments);
			break;
		}
		return true;
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_title_back://返回按钮
			if(inputShowing){
				hideKeyboard();
			}
			this.finish();
			break;
		case R.id.activity_title_gzbtn://关注按钮
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			// Both branches build the same intent, with activityId as its action. PendingIntent
			// matching compares the action but not the extras, so cancel finds the alarm that was
			// set for this activity.
			if(followed){//已关注，取消
				//alarm
				Intent intent = new Intent(this, AlarmReceiver.class);
				intent.setAction(activityId);
				intent.putExtra("activityId", activityId);
				intent.putExtra("activityName", activityInfo.name);
				PendingIntent sender = PendingIntent.getService(this, 0, intent, 0);
				am.cancel(sender);
				
				followed = false;
				followButton.setBackgroundResource(R.drawable.activity_gz);
				if(attentionMap != null){
					attentionMap.remove(activityId);
				}
			}else{//未关注，设为关注
				//alarm
				Intent intent = new Intent(this, AlarmReceiver.class);
				intent.setAction(activityId);
				intent.putExtra("activityId",activityId);
				intent.putExtra("activityName", activityInfo.name);
				PendingIntent sender = PendingIntent.getService(this, 0, intent, 0);
				// The alarm is set only if the start time is still ahead; otherwise the activity
				// is still marked followed, just with no reminder.
				long alarmTime = (activityInfo.startTime - System.currentTimeMillis());
				if(alarmTime > 0){
					am.set(AlarmManager.RTC_WAKEUP, activityInfo.startTime, sender);
				}
				followed = true;
				followButton.setBackgroundResource(R.drawable.activity_qxgz);
				if(attentionMap != null){
					attentionMap.put(activityId, activityId);
				}
				// Following is sent to the server only when the user is logged in; unfollowing is
				// never sent.
				if(ShopStreetApp.loggedIn){//已登陆
					sendAttention();
				}
			}
			
			x.a(CT.Button, "关注");
			break;
		case R.id.activity_title_comment:// 评论按钮
			if(activityInfo != null && activityInfo.isSuccess()){
				commentButton.setClickable(false);
				// Without a login, the user is sent to LoginActivity with code 11, and a
				// successful login opens the comment bar in onActivityResult.
				if(ShopStreetApp.loggedIn){
					if(!inputShowing){
						showCommentBar();
					}else{
						hideKeyboard();
					}
				}else{
					Intent loginIntent = new Intent(this, LoginActivity.class);
					startActivityForResult(loginIntent, 11);
				}
				commentButton.setClickable(true);
				x.a(CT.Button, "评论");
			}		
			break;
		case R.id.activity_title_share:// 分享按钮
			if(activityInfo != null && activityInfo.isSuccess()){
				if(ShopStreetApp.loggedIn){//已登陆
					if(shareDialog == null){
						createShareDialog();
					}
					shareDialog.show();
				}else{//未登陆
					Intent intent = new Intent(this, LoginActivity.class);
					// Started without a request code, so nothing follows the login; the user has
					// to press share again.
					startActivity(intent);
				}
				x.a(CT.Button, "分享");
			}
			break;
		case R.id.send_comment_bar_commit://提交评论按钮
			if(activityInfo != null && activityInfo.isSuccess()){
				submitButton.setClickable(false);
				String content = commentEdit.getText().toString().trim();
				// Text that is only whitespace trims to empty and just shows a toast.
				if(content == null || content.length() <= 0){
					Toaster.showToast(R.string.notice_empty_input);
				}else{
					submitComment();
				}
				submitButton.setClickable(true);
				x.a(CT.Button, "发送评论");
			}
			break;
		case R.id.share_dialog_sina://分享到新浪微博
			shareTo(4);
			x.a(CT.Button, "分享_新浪");
			break;
		case R.id.share_dialog_renren://分享到人人网
			shareTo(3);
			x.a(CT.Button, "分享_人人");
			break;
		case R.id.share_dialog_qq://分享到QQ空间
			shareTo(7);
			x.a(CT.Button, "分享_Qzone");
			break;
		case R.id.share_dialog_weixin://分享到微信
			if(!wxApi.a()){
				Toaster.showToast(R.string.no_install_wechat);
				return;
			}
			// The shared web page link carries activityId and shareType "4". The message uses the
			// header thumbnail at 150x150, a fixed title, and the activity name as its
			// description.
			WXWebpageObject webPage = new WXWebpageObject();
			ApiRequest apiRequest = new ApiRequest();
			apiRequest.addParams("activityId", this.activityId);
			apiRequest.addParams("shareType", "4");
			webPage.webpageUrl = apiRequest.generalRequestUrl("http://share.example/share/share_ext.htm?");
			
			WXMediaMessage msg = new WXMediaMessage();
			Drawable d = headerView.getActivityImage();
			if(d != null){
				Bitmap bitmap = BitmapUtil.scaleBitmap(BitmapUtil.drawableToBitmap(d), 150, 150);
				msg.setThumbImage(bitmap);
			}
			msg.title = getString(R.string.share_title_activity);
			msg.description = activityInfo.name;
			msg.mediaObject = webPage;
			
			j req = new j();
			req.a_3 = WXEntryActivity.appendTimestamp("webPage");
			req.b = msg;
			req.c = 0;
			
			wxApi.a(req);
			
			shareDialog.dismiss();
			
			x.a(CT.Button, "分享_微信");
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results other than RESULT_OK are ignored. Code 11 (login before commenting) opens the
		// comment bar; code 16 shows a toast if the share screen reports share_success.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		switch(requestCode){
		case 11://评论前登录
			showCommentBar();
			break;
		case 16://分享结果
			if(data.getBooleanExtra("share_success", false)){
				Toaster.showToast("分享成功");
			}
			return;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a drag hides the keyboard; returning false lets the list keep handling the touch
		// and scroll.
		switch(event.getAction()){
		case MotionEvent.ACTION_MOVE:
			if(inputShowing){
				hideKeyboard();
			}
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are not comments, so position 5, for example, maps to adapter item 3.
		if(position <= 1){
			return;
		}
		CommentItem info = (CommentItem) commentAdapter.getItem(position - 2);
		commentEdit.setHint("回复"+info.nick+":");
		
		if(ShopStreetApp.loggedIn){//已登陆
			if(!inputShowing){
				showCommentBar();
			}
		}else{
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(loginIntent, 11);
		}
		
		// The reply target is stored even when login is needed first, and it lasts until the
		// keyboard is hidden.
		replyCommentId = info.messageId;
		replyUserId = info.userId;
	}

	@Override
	public void onSoftInputShown() {
		inputShowing = true;
	}

	@Override
	public void onSoftInputHidden() {
		// Hiding the keyboard also hides the bar and resets the hint and reply ids, so the next
		// post is a plain comment.
		commentBar.setVisibility(View.GONE);
		inputShowing = false;
		commentEdit.setHint(R.string.send_comment_hint);
		replyCommentId = -1;
		replyUserId = -1;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {// 获取更多
		// Loads the next page while any remain. For example, at page 3 of 3, message 102 is posted
		// instead, to stop the indicator and report that there are no more comments.
		if(page < this.totalPages){
			page++;
			loadComments();
		}else{
			handler.sendEmptyMessage(102);
		}
	}

	@Override
	public void run() {
		// Without a network, message 99 is posted; it dismisses the dialog and shows a toast.
		// Otherwise the result is stored in activityInfo before message 1 is posted.
		if(NetWork.isNetworkAvailable(this)){
			
			ActivityInfoRequest activityRequest = new ActivityInfoRequest(activityId);
			
			ApiClient apiCall = new ApiClient(ShopStreetApp.instance, null, activityRequest);
			activityInfo = (ActivityInfo)apiCall.send((byte[]) null);
			
			handler.sendEmptyMessage(1);
		}else{
			handler.sendEmptyMessage(99);
		}
	}

	/** Loads comment page {@link #page} into commentListResult and posts 2. */
	static class LoadCommentsTask implements Runnable {
		final ActivityDetailActivity activity;

		LoadCommentsTask(ActivityDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			ActivityCommentListRequest request = new ActivityCommentListRequest();
			request.setActivityId(activity.activityId);
			// page is read when the task runs, so onRefresh must increment it before executing the
			// task.
			request.setPage(activity.page);
			activity.commentListResult = (CommentListResult) new ApiClient(ShopStreetApp.instance, null,
					request).send((byte[]) null);
			activity.handler.sendEmptyMessage(2);
		}
	}

	/** Tells the server that the user follows this activity. */
	static class AttentionTask implements Runnable {
		final ActivityDetailActivity activity;

		AttentionTask(ActivityDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The server's reply is discarded.
			new ApiClient(ShopStreetApp.instance, null, new ActivityAttentionRequest(activity.activityId))
					.send((byte[]) null);
		}
	}

	/** Posts the comment bar's text, as a reply when a comment was picked, and posts 11 with the result. */
	static class SubmitCommentTask implements Runnable {
		final ActivityDetailActivity activity;

		SubmitCommentTask(ActivityDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			PublishCommentRequest request = new PublishCommentRequest();
			request.setActivityId(activity.activityId);
			request.setContent(activity.commentEdit.getText().toString().trim());
			// A reply (type 2) needs both ids to be positive; the -1 defaults give a plain comment
			// (type 1).
			if (activity.replyCommentId > 0 && activity.replyUserId > 0) {
				request.setType(2);
				request.setParentUserId(Long.toString(activity.replyUserId));
				request.setCommentId(Long.toString(activity.replyCommentId));
			} else {
				request.setType(1);
			}
			request.setSidRequired(true);
			request.setTokenRequired(true);
			ApiResult2 result = new ApiClient(ShopStreetApp.instance, null, request).send((byte[]) null);
			// The result may be null; message 11 then just clears the input without a toast.
			activity.handler.obtainMessage(11, result).sendToTarget();
		}
	}
}
