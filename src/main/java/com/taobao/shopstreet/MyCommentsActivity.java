/*
 * Shows a paged list of comment messages fetched from the API and lets the user open the people
 * behind them. onCreate builds the views, then initData shows a progress dialog and starts a
 * worker that runs run() for page 1. run() builds a request for the current page, stores the
 * response in a shared field and posts LOADED or ERROR to a Handler. handleMessage then runs on
 * the main thread, updates the paging counters, appends the items and adjusts the footer. Tapping
 * the footer raises the page and starts another worker.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.taobao.shopstreet.adapter.MyCommentsAdapter;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.MessageRequest;
import com.taobao.shopstreet.connectorhelper.MessageResult;
import com.taobao.shopstreet.connectorhelper.ItemHolder;
import com.taobao.statistic.x;

/**
 * 我的评论
 * 
 */
public class MyCommentsActivity extends Activity implements Handler.Callback,
		View.OnClickListener, AdapterView.OnItemClickListener, Runnable {

	/**
	 * Message codes that run() posts to the handler and that handleMessage switches on.
	 */
	private static final int LOADED = 1;
	private static final int ERROR = 0;
	private ListView listView;
	private View footerView;
	private MyCommentsAdapter adapter;

	private ProgressDialog progressDialog;

	private Handler handler;
	/**
	 * Written by the worker thread in run() and read by handleMessage after LOADED arrives; it
	 * holds only the latest page's response.
	 */
	private MessageResult result;
	/**
	 * page is 1-based; total and pageCount are copied from the server response.
	 */
	private int page, total, pageCount;
	/**
	 * Set only by footer taps and cleared by every handled message, so at most one footer load
	 * runs at a time.
	 */
	private boolean loading;

	private void initViews() {
		setContentView(R.layout.common_list);

		listView = (ListView) findViewById(R.id.listview_common_list);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);

		TextView title = (TextView) findViewById(R.id.title_common_list);
		title.setText(R.string.message_center_my_comment);

		// The footer is added in initViews, before initData calls setAdapter, and stays hidden
		// until a response reports more than one page.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_list,
				null);
		footerView.setOnClickListener(this);
		listView.addFooterView(footerView);
		footerView.setVisibility(android.view.View.INVISIBLE);

		Button back = (Button) findViewById(R.id.button_back_common_list);
		back.setOnClickListener(this);

	}

	private void initData() {
		page = 1;
		handler = new Handler(this);
		adapter = new MyCommentsAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// This local shadows the page field, which stays 1. The Runnable passed is this activity,
		// so the worker executes run().
		ThreadPage page = new ThreadPage(1);
		page.setAutoDestory(true);
		page.execute(this, 1);
		showLoading();

	}

	/**
	 * Example: with pageCount 3, the footer becomes visible after page 1 and is removed after page
	 * 3. With pageCount 1, it stays invisible and is removed at once. A removed footer is never
	 * added back.
	 */
	private void updateFooter() {
		if (page == 1 && pageCount > 1) {
			footerView.setVisibility(android.view.View.VISIBLE);
		}
		if (page >= pageCount) {
			listView.removeFooterView(footerView);
		}
	}

	private void showLoading() {
		// Each call creates a new dialog, and hideLoading dismisses only the one stored last.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getString(R.string.loading));
		progressDialog.show();
	}

	private void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		loading = false;
		switch (msg.what) {
		case ERROR:
			hideLoading();
			// ERROR means no network. Decrementing undoes the footer's page++, while the initial
			// page 1 is left alone.
			if (page > 1) {
				page--;
			}
			Toaster.showToast(this.getString(R.string.networkerr));
			break;
		case LOADED:
			hideLoading();
			if (result != null && result.isSuccess()) {
				// The page is taken from the server's currentPage rather than from the local
				// counter.
				page = result.currentPage;
				total = result.totalNum;
				pageCount = result.totalPage;
				// addItems appends, so the list grows page by page.
				adapter.addItems(result.messages);
				updateFooter();
				adapter.notifyDataSetChanged();
			} else if (page > 1) {
				// a failed footer load: the next click asks for the same page again
				page--;
			}
			break;

		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back_common_list:
			finish();
			break;
		case R.id.footer_list:
			// The page is raised before the load runs; run() reads this field off the main thread
			// when it builds the request; taps while a load is in flight are ignored.
			if (loading) {
				break;
			}
			loading = true;
			page++;
			ThreadPage threadPage = new ThreadPage(1);
			threadPage.setAutoDestory(true);
			threadPage.execute(this, 1);
			break;
		case R.id.avatar_item_my_comments:
			// The tapped view's tag must hold an Integer list position.
			int position = (Integer) view.getTag();
			ItemHolder holder = (ItemHolder) adapter.getItem(position);
			Intent intent = new Intent();
			intent.setClass(this, UserPersonalActivity.class);
			intent.putExtra("userId", holder.title);
			startActivity(intent);
			break;
		case R.id.name_item_my_comments:
			position = (Integer) view.getTag();
			holder = (ItemHolder) adapter.getItem(position);
			// stats is checked before owner, and nothing opens when both are null.
			if (holder.stats != null) {
				intent = new Intent();
				intent.setClass(this, UserPersonalActivity.class);
				intent.putExtra("userId", holder.stats.userId);
				startActivity(intent);
			} else if (holder.owner != null) {
				intent = new Intent();
				intent.setClass(this, UserPersonalActivity.class);
				intent.putExtra("userId", holder.owner.userId);
				startActivity(intent);
			}
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.a(MyCommentsActivity.class.getName(), "我的评论");
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Loaders are cleared before super.onDestroy.
			adapter.clearLoaders();
		}
		x.c(MyCommentsActivity.class.getName());
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ItemHolder holder = (ItemHolder) adapter.getItem(position);
		// The same stats-then-owner order picks which menu and listener to show.
		if (holder.stats != null) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.common_dialog_title)
					.setItems(R.array.dialog_my_comments_item,
							new CommentItemClickListener(this, this, holder))
					.show();
		} else if (holder.owner != null) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.common_dialog_title)
					.setItems(R.array.dialog_my_comments_album,
							new CommentAlbumClickListener(this, this, holder))
					.show();
		}

	}

	@Override
	protected void onPause() {
		x.b(MyCommentsActivity.class.getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		x.a(MyCommentsActivity.class.getName());
		super.onResume();
	}

	@Override
	public void run() {
		// When no network is available, ERROR is posted without sending a request.
		if (NetWork.isNetworkAvailable(this)) {
			MessageRequest request = new MessageRequest();
			request.setPage(page);
			request.setType(13);
			request.setSidRequired(true);
			// The send blocks this worker thread. result is assigned before LOADED is posted, and
			// a null or failed result is handled as a failure in handleMessage.
			result = (MessageResult) new ApiClient(ShopStreetApp.instance,
					null, request).send((byte[]) null);
			handler.sendEmptyMessage(LOADED);
		} else {
			handler.sendEmptyMessage(ERROR);
		}

	}

}
