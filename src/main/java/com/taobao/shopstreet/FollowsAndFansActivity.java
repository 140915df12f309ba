/*
 * Pages through a user's following or follower list and lets the viewer follow or unfollow its
 * rows. initData picks the list type from the "follow" and "fan" extras and runs run on a
 * ThreadPage. run fetches one page with FollowListRequest and posts message 1 with the users, or 0
 * on any failure. Tapping the footer increments page and fetches again, and the loading flag stops
 * requests from overlapping. page, pageCount and count are written on the worker thread and read
 * by handleMessage for the title and footer. Message 2 flips the myFollow flag of the row at arg1.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.taobao.shopstreet.adapter.FollowsFansAdapter;
import com.taobao.shopstreet.connectorhelper.FollowListRequest;
import com.taobao.shopstreet.connectorhelper.FollowListResult;
import com.taobao.shopstreet.connectorhelper.FollowUser;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.statistic.StatLog;

/**
 * 关注与粉丝列表
 * 
 */
public class FollowsAndFansActivity extends Activity implements Handler.Callback, View.OnClickListener,
		AdapterView.OnItemClickListener, Runnable {

	private ListView listView;
	private TextView titleView;

	/**
	 * 类型：1关注<br>
	 * 2粉丝<br>
	 */
	private int type;
	/**
	 * Page numbers start at 1. The footer increments page before fetching, and the value is
	 * stepped back if the fetch fails.
	 */
	private int page;
	/**
	 * Only set by footer clicks and cleared by messages 1 and 0, so the first load does not block
	 * the footer.
	 */
	private boolean loading;
	/**
	 * 总页数
	 */
	private int pageCount;
	/**
	 * 总用户数
	 */
	private int count;
	private String uid;

	private FollowsFansAdapter adapter;
	private View footerView;
	private ProgressDialog progressDialog;

	/**
	 * Created in initData on the UI thread, so all messages are handled there.
	 */
	Handler handler;

	private void initViews() {
		setContentView(R.layout.follow);
		listView = (ListView) findViewById(R.id.listview_follow);
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(this);
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_list, null);
		footerView.setOnClickListener(this);
		listView.addFooterView(footerView);
		// The footer is attached from the start but stays invisible until updateFooter knows there
		// are more pages.
		footerView.setVisibility(View.INVISIBLE);

		titleView = (TextView) findViewById(R.id.title_follow);
		Button backButton = (Button) findViewById(R.id.button_back_follow);
		backButton.setOnClickListener(this);
	}

	private void followUser(String userId, int position) {
		String currentUserId = UserSession.getUserId();
		// Following yourself is refused by comparing with the session user id. A null userId skips
		// this check.
		if (userId != null && userId.equals(currentUserId)) {
			Toaster.showToast(R.string.hint_follow_self);
			return;
		}
		ThreadPage thread = new ThreadPage(2);
		thread.setAutoDestory(true);
		thread.execute(new FollowUserTask(this, userId, position), 2);
	}

	private void initData() {
		if (getIntent().getBooleanExtra("follow", false)) {
			// If both extras are true, "fan" wins because it is checked second. If neither is set,
			// type stays 0 and updateTitle leaves the title unchanged.
			type = 1;
		}
		if (getIntent().getBooleanExtra("fan", false)) {
			type = 2;
		}
		uid = getIntent().getStringExtra("uid");
		handler = new Handler(this);

		page = 1;
		adapter = new FollowsFansAdapter(this);
		listView.setAdapter(adapter);

		ThreadPage thread = new ThreadPage(1);
		thread.setAutoDestory(true);
		thread.execute(this, 1);
		showProgress();
	}

	private void unfollowUser(String userId, final int position) {
		ThreadPage thread = new ThreadPage(2);
		thread.setAutoDestory(true);
		thread.execute(new UnfollowUserTask(this, userId, position), 2);
	}

	private void updateTitle() {
		if (type == 2) {
			titleView.setText("粉丝" + "（" + count + "）");
		} else if (type == 1) {
			titleView.setText("关注" + "（" + count + "）");
		}
	}

	private void updateFooter() {
		// Example: with pageCount 3, page 1 shows the footer and page 3 removes it. With pageCount
		// 1, the footer is removed right after the first load. Once removed, it is not added back.
		if (page == 1 && pageCount > 1) {
			footerView.setVisibility(View.VISIBLE);
		}
		if (page >= pageCount) {
			listView.removeFooterView(footerView);
		}
	}

	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			loading = false;
			hideProgress();
			updateTitle();
			updateFooter();
			// Rows are appended, so each page adds to the ones already shown.
			adapter.addUsers((ArrayList) msg.obj);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			int position = msg.arg1;
			// The follow state is flipped locally instead of reloading the list.
			FollowUser item = (FollowUser) adapter.getItem(position);
			item.myFollow = !item.myFollow;
			adapter.notifyDataSetChanged();
			break;
		case 0:
			loading = false;
			// Stepping back means the next footer tap asks for the same page again. Page 1 never
			// goes below 1.
			if (page > 1) {
				page--;
			}
			hideProgress();
			Toaster.showToast(getString(R.string.networkerr));
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which a plain Handler
		// leaves empty.
		return false;

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back_follow:
			finish();
			break;
		case R.id.footer_list:
			if (loading) {
				break;
			}
			loading = true;
			page++;
			ThreadPage thread = new ThreadPage(1);
			thread.setAutoDestory(true);
			thread.execute(this, 1);
			break;
		case R.id.button_follow:
			// The row position comes from the button's tag, and the row's current myFollow decides
			// whether to unfollow or follow.
			int position = (Integer) ((Button) view).getTag();
			FollowUser user = (FollowUser) adapter.getItem(position);
			if (user.myFollow) {
				unfollowUser(user.userId, position);
			} else {
				followUser(user.userId, position);
			}
			break;
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        StatLog.logValue(FollowsAndFansActivity.class.getName(), "关注与粉丝");

		initViews();
		initData();
	}

	protected void onDestroy() {
		if (adapter != null) {
			adapter.recycleImageLoaders();
		}

        StatLog.destroyPage(FollowsAndFansActivity.class.getName());

		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FollowUser item = (FollowUser) adapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(this, UserPersonalActivity.class);
		intent.putExtra("userId", item.userId);
		startActivity(intent);
	}

    protected void onPause() {
        StatLog.endPage(FollowsAndFansActivity.class.getName());

        super.onPause();
    }

    protected void onResume() {
        StatLog.logMessage(FollowsAndFansActivity.class.getName());

        super.onResume();
    }

	public void run() {
		if (NetWork.isNetworkAvailable(this)) {
			FollowListRequest request = new FollowListRequest();
			request.setUid(uid);
			request.setPage(page);
			request.setType(type);
			request.setSidRequired(true);
			ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, request);
			FollowListResult result = (FollowListResult) apiClient.send(null);
			if (result != null && result.isSuccess()) {
				// page is overwritten with the server's currentPage, so the next footer tap counts
				// from what the server returned.
				page = result.currentPage;
				pageCount = result.totalPage;
				count = result.totalNum;
				// the rows reach the adapter on the UI thread, with the notification
				handler.obtainMessage(1, result.users).sendToTarget();
			} else {
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

}
