/*
 * Shows the signed-in user's "comments on me" messages as a paged list with a tap-to-load-more
 * footer. initData loads page 1 through a ThreadPage running run, which requests the page held in
 * currentPage, stores the response in result and posts code 1 (or 0 with no network) to the
 * Handler. handleMessage appends the returned messages to the adapter, copies the paging counters
 * and updates the footer. A footer tap bumps currentPage and reruns run, and the loading flag
 * keeps one footer load in flight at a time. Row, avatar and name taps open a menu dialog or a
 * user page.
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

import com.taobao.shopstreet.adapter.CommentsOnMeAdapter;
import com.taobao.shopstreet.connectorhelper.ItemHolder;
import com.taobao.shopstreet.connectorhelper.MessageRequest;
import com.taobao.shopstreet.connectorhelper.MessageResult;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.statistic.x;

public class CommentsOnMeActivity extends Activity implements Handler.Callback, View.OnClickListener,
		AdapterView.OnItemClickListener, Runnable
{
	private ListView					listView;
	private View						footer;
	
	private CommentsOnMeAdapter			adapter;
	private Handler						handler;
	private ProgressDialog				progressDialog;
	private MessageResult				result;
	/**
	 * Set only by a footer tap and cleared by every Handler message.
	 */
	private boolean						loading;
	// 数据
	private int							currentPage;
	/**
	 * totalPage and totalNum are copied from each successful response; updateFooter compares
	 * totalPage with currentPage.
	 */
	private int							totalPage;
	private int							totalNum;
	
	private void initViews()
	{
		setContentView(R.layout.common_list);
		
		listView = (ListView)findViewById(R.id.listview_common_list);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(this);
		
		TextView titleView = (TextView)findViewById(R.id.title_common_list);
		titleView.setText(R.string.message_center_comment_me);
		
		// 加载更多
		footer = LayoutInflater.from(this).inflate(R.layout.footer_list, null);
		footer.setOnClickListener(this);
		listView.addFooterView(footer);
		// The footer starts invisible and is shown only once the first page reports more than one
		// page.
		footer.setVisibility(View.INVISIBLE);
		
		// 返回
		Button backButton = (Button)findViewById(R.id.button_back_common_list);
		backButton.setOnClickListener(this);
	}
	
	private void initData()
	{
		// Pages are 1-based; run reads this value, so it must be set before the thread starts.
		currentPage = 1;
		
		handler = new Handler(this);
		
		adapter = new CommentsOnMeAdapter(this);
		listView.setAdapter(adapter);
		
		ThreadPage threadPage = new ThreadPage(1);
		threadPage.setAutoDestory(true);
		threadPage.execute(this, 1);
		
		showProgress();
	}
	
	private void updateFooter()
	{
		// Example: page 1 of 3 shows the footer, and once page 3 arrives currentPage >= totalPage
		// removes it; a single-page result removes it at once without ever showing it.
		if ((currentPage == 1) && (totalPage > 1))
		{
			footer.setVisibility(View.VISIBLE);
		}
		
		if (currentPage >= totalPage)
		{
			listView.removeFooterView(footer);
		}
	}
	
	private void showProgress()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}
	
	private void hideProgress()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		// Cleared before the switch so any reply, success or failure, lets the footer be tapped
		// again.
		loading = false;
		switch (msg.what)
		{
			case 0:
				hideProgress();
				// Undoes the footer's increment so the next tap retries the same page; page 1
				// never drops below 1.
				if (currentPage > 1)
				{
					currentPage--;
				}
				Toaster.showToast(getString(R.string.networkerr));
				break;
			case 1:
				hideProgress();
				if (result != null && result.isSuccess())
				{
					// currentPage is taken from the server response rather than kept from the
					// local counter.
					currentPage = result.currentPage;
					totalNum = result.totalNum;
					totalPage = result.totalPage;
					// Items are appended, so each loaded page adds rows below the earlier ones.
					adapter.addItems(result.messages);
					
					updateFooter();
					adapter.notifyDataSetChanged();
				}
				else if (currentPage > 1)
				{
					// a failed footer load: the next tap asks for the same page again
					currentPage--;
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_back_common_list:
				finish();
				break;
			case R.id.footer_list:
			{
				// No progress dialog is shown here; a tap while a load is still running is
				// ignored.
				if (loading)
				{
					break;
				}
				loading = true;
				// Incremented before the thread starts because run reads currentPage to pick the
				// page to request.
				currentPage++;
				ThreadPage threadPage = new ThreadPage(1);
				threadPage.setAutoDestory(true);
				threadPage.execute(this, 1);
			}
				break;
			case R.id.avatar_item_comments_on_me:
			{
				// The view's tag must hold an Integer row position; a missing tag fails when
				// unboxed.
				int index = (Integer)view.getTag();
				ItemHolder item = (ItemHolder)adapter.getItem(index);
				Intent intent = new Intent();
				intent.setClass(this, UserPersonalActivity.class);
				intent.putExtra("userId", item.title);
				startActivity(intent);
			}
				break;
			case R.id.name_item_comments_on_me:
			{
				int index = (Integer)view.getTag();
				ItemHolder item = (ItemHolder)adapter.getItem(index);
				// Both branches open the same user page; a message with neither stats nor owner
				// does nothing.
				if (item.stats != null)
				{
					Intent intent = new Intent();
					intent.setClass(this, UserPersonalActivity.class);
					intent.putExtra("userId", item.title);
					startActivity(intent);
				}
				else if (item.owner != null)
				{
					Intent intent = new Intent();
					intent.setClass(this, UserPersonalActivity.class);
					intent.putExtra("userId", item.title);
					startActivity(intent);
				}
			}
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		x.a(CommentsOnMeActivity.class.getName(), "评论我的");
		// 布局和控件等初始化
		initViews();
		// 数据初始化
		initData();
	}
	
	@Override
	protected void onDestroy()
	{
		if (adapter != null)
		{
			// Released before super.onDestroy; adapter is null only if the activity is destroyed
			// before initData ran.
			adapter.recycleImageLoaders();
		}
		x.c(CommentsOnMeActivity.class.getName());
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView av, View view, int position, long id)
	{
		// A non-null stats picks the item menu and a non-null owner picks the album menu; a
		// message with neither opens no dialog.
		ItemHolder item = (ItemHolder)adapter.getItem(position);
		if (item.stats != null)
		{
			new AlertDialog.Builder(this).setTitle(R.string.common_dialog_title)
					.setItems(R.array.dialog_comments_on_me_item, new CommentsOnMeClickListener(this, this, item))
					.show();
		}
		else if (item.owner != null)
		{
			new AlertDialog.Builder(this).setTitle(R.string.common_dialog_title)
					.setItems(R.array.dialog_comments_on_me_album,
							new CommentMenuClickListener(this, this, item)).show();
		}
	}
	
	@Override
	protected void onPause()
	{
		x.b(CommentsOnMeActivity.class.getName());
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		x.a(CommentsOnMeActivity.class.getName());
		super.onResume();
	}
	
	@Override
	public void run()
	{
		if (NetWork.isNetworkAvailable(this))
		{
			MessageRequest requestItem = new MessageRequest();
			requestItem.setPage(currentPage);
			requestItem.setType(12);
			requestItem.setSidRequired(true);
			ApiClient client = new ApiClient(ShopStreetApp.instance, null, requestItem);
			// The cast relies on the response for this request being a MessageResult.
			result = (MessageResult)client.send((byte[])null);
			
			handler.sendEmptyMessage(1);
		}
		else
		{
			handler.sendEmptyMessage(0);
		}
	}
}
