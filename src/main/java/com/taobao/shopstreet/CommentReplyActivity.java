/*
 * Posts a reply to a comment on either a work (iid) or a share (aid) from a 140-character input
 * screen. onCreate builds the views first, then copies the target ids from the launching Intent
 * into fields. The publish button hands run to a background ThreadPage while a progress dialog
 * shows. run builds a CommentRequest from those fields and the typed text, stores the response in
 * result and posts code 1 (or 0 with no network) to the Handler. handleMessage then closes the
 * dialog and either finishes or shows a toast.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.CommentRequest;
import com.taobao.shopstreet.c.Toaster;

public class CommentReplyActivity extends Activity implements Handler.Callback,
		TextWatcher, View.OnClickListener, Runnable
{
	private Button		cancelButton;
	private Button		publishButton;
	private EditText	contentInput;	// 发表的输入内容
	private TextView	numHint;
	private int			remainingCount;

	private Handler		handler;
	private ApiResult2	result;
	private ProgressDialog	progressDialog;
	// 作品
	private String		iid;			// 属于哪个作品
	private String		itemId;
	// 分享
	private String		aid;
	private String		ownerUid;		// 分享的所属用户
	private String		uid;
	private String		parentId;		// 要回复的评论的id
	
	private void initViews()
	{
		setContentView(R.layout.common_input);
		
		TextView titleView = (TextView)findViewById(R.id.title_common_input);
		titleView.setText(R.string.comment_reply);
		
		cancelButton = (Button)findViewById(R.id.button_cancel_common_input);
		cancelButton.setOnClickListener(this);
		
		publishButton = (Button)findViewById(R.id.button_publish_common_input);
		publishButton.setOnClickListener(this);
		
		contentInput = (EditText)findViewById(R.id.content_common_input);
		contentInput.addTextChangedListener(this);
		
		// The length filter and the counter hint both start from this 140; onTextChanged repeats
		// the literal, so both must change together.
		int maxLength = 140;
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		contentInput.setFilters(filters);
		
		numHint = (TextView)findViewById(R.id.num_hint_common_input);
		numHint.setText(Integer.toString(maxLength));
		
		// The Handler is created on the UI thread, so messages sent from run are handled in
		// handleMessage on that thread.
		handler = new Handler(this);
	}
	
	private void readIntent()
	{
		Intent intent = getIntent();
		// 作品
		iid = intent.getStringExtra("iid");
		itemId = intent.getStringExtra("itemId");
		// 分享
		aid = intent.getStringExtra("aid");
		// Owner and uid both take the same "uid" extra; run sends uid for a work and ownerUid for
		// a share.
		ownerUid = uid = intent.getStringExtra("uid");
		// 父评论
		parentId = intent.getStringExtra("parentId");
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
	public void afterTextChanged(Editable s)
	{
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// Code 0 comes from run when no network is available; nothing was sent, so the screen
			// stays open for another try.
			case 0:
				hideProgress();
				Toaster.showToast(getString(R.string.networkerr),
						0, -100);
				break;
			case 1:
				hideProgress();
				// A null result only closes the dialog; the activity stays open and shows no
				// message.
				if (result != null)
				{
					if (result.isSuccess())
					{
						finish();
					}
					else
					{
						String msg1 = result.getMsg();
						Toaster.showToast(msg1, 0,
								-100);
					}
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_cancel_common_input:
				finish();
				break;
			case R.id.button_publish_common_input:
			{
				String _content = contentInput.getText().toString().trim();
				// Trimming rejects whitespace-only text, but run reads the input again and sends
				// its text as typed, without trimming.
				if (_content != null && _content.length() > 0)
				{
					// The pool runs this activity's run off the UI thread, and its outcome comes
					// back through handler.
					ThreadPage threadPage = new ThreadPage(2);
					threadPage.setAutoDestory(true);
					threadPage.execute(this, 2);
					
					showProgress();
				}
				else
				{
					Toaster.showToast(R.string.notice_empty_input);
				}
			}
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 布局和控件等初始化
		initViews();
		// 数据初始化
		readIntent();
	}
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{
		// Example: 40 characters typed gives 100. The input filter keeps the length at most 140,
		// so the negative check only guards the hint.
		remainingCount = 140 - contentInput.getText().length();
		if (remainingCount >= 0)
		{
			numHint.setText(Integer.toString(remainingCount));
		}
	}
	
	@Override
	public void run()
	{
		if (NetWork.isNetworkAvailable(this))
		{
			// A work target wins when both iid and aid are set; app is 2 for works and 1 for
			// shares, and with neither id only the fields after the branches are filled.
			CommentRequest requestItem = new CommentRequest();
			// 作品
			if (iid != null)
			{
				requestItem.setInfoId(iid);
				requestItem.setInfoUserId(uid);
				requestItem.setItemId(itemId);
				requestItem.setApp(2);
			}
			// 分享
			else if (aid != null)
			{
				requestItem.setAlbumId(aid);
				requestItem.setAlbumUserId(ownerUid);
				requestItem.setApp(1);
			}
			requestItem.setParentUserId(parentId);
			requestItem.setType(2);
			requestItem.setSidRequired(true);
			requestItem.setTokenRequired(true);
			
			ApiClient client = new ApiClient(ShopStreetApp.instance, null, requestItem);
			requestItem.setContent(contentInput.getText().toString());
			// send runs synchronously on this worker thread; result must be assigned before
			// message 1 is posted, because handleMessage reads it.
			result = client.send((byte[])null);
			
			handler.sendEmptyMessage(1);
		}
		else
		{
			handler.sendEmptyMessage(0);
		}
	}
}
