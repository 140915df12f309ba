/*
 * Edits one field of an existing album: the title (mode 1, up to 30 characters) or the
 * recommendation reason (mode 2, up to 140). readIntent picks the mode, screen title and limit
 * from the launching Intent and pre-fills the old text. Publishing stores the trimmed text in
 * content and runs run on a ThreadPage. run sends an AlbumEditRequest and posts the mode itself as
 * the message code. handleMessage can then return the new text to the caller through setResult
 * under "title" or "desc" before finishing.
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

import com.taobao.shopstreet.connectorhelper.AlbumEditRequest;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.statistic.x;

public class EditAlbumActivity extends Activity implements Handler.Callback,
		TextWatcher, View.OnClickListener, Runnable
{
	private TextView	titleView;
	private Button		cancelButton;
	private Button		publishButton;
	private EditText	contentInput;	// 发表的输入内容
	private TextView	numHint;
	private int			remainingCount;
	
	/**
	 * Kept so handleMessage can return this same Intent, with the new text added, as the activity
	 * result.
	 */
	private Intent		intent;
	private int			mode;
	private Handler		handler;
	private ApiResult2	result;
	private ProgressDialog	progressDialog;
	private String		aid;
	private String		content;
	private String		uid;
	private String		catId;
	private String		title;
	/**
	 * Static, so it is shared by all instances; readIntent sets it each time before the filter and
	 * counter use it.
	 */
	private static int	maxLength;
	
	private void initViews()
	{
		setContentView(R.layout.common_input);
		
		titleView = (TextView)findViewById(R.id.title_common_input);
		cancelButton = (Button)findViewById(R.id.button_cancel_common_input);
		cancelButton.setOnClickListener(this);
		publishButton = (Button)findViewById(R.id.button_publish_common_input);
		publishButton.setOnClickListener(this);
		contentInput = (EditText)findViewById(R.id.content_common_input);
		contentInput.addTextChangedListener(this);
		numHint = (TextView)findViewById(R.id.num_hint_common_input);
		
		handler = new Handler(this);
	}
	
	private void readIntent()
	{
		intent = getIntent();
		mode = intent.getIntExtra("mod", 0);
		aid = intent.getStringExtra("aid");
		uid = intent.getStringExtra("uid");
		catId = intent.getStringExtra("catId");
		title = intent.getStringExtra("title");
		
		/* mode = 1 编辑标题 mode = 2 编辑推荐理由 */
		String _content = getResources().getStringArray(R.array.edit_album_item)[mode];
		titleView.setText(_content);
		if (mode == 2)
		{
			maxLength = 140;
		}
		else
		{
			maxLength = 30;
		}
		numHint.setText(Integer.toString(maxLength));
		
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		contentInput.setFilters(filters);
		
		// 原来的标题或者推荐理由，如果初始就为空，那么就直接显示为空的
		content = intent.getStringExtra("content");
		// Example: mode 1 with "abc" fills the input, shows 27 remaining and puts the cursor after
		// the last character; an empty or missing value leaves the full limit shown.
		if (content != null && content.length() > 0)
		{
			contentInput.setText(content);
			remainingCount = maxLength - content.length();
			if (remainingCount >= 0)
			{
				numHint.setText(Integer.toString(remainingCount));
			}
			contentInput.setSelection(content.length());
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
		hideProgress();
		switch (msg.what)
		{
			case 0:
				Toaster.showToast(R.string.networkerr);
				break;
			case 1:
				if (result != null && result.isSuccess())
				{
					// The caller receives the trimmed text that was sent.
					intent.putExtra("title", content);
					setResult(RESULT_OK, intent);
				}
				// finish runs even when the edit failed or result is null; setResult is then never
				// called, so the caller gets the default cancelled result.
				finish();
				break;
			case 2:
				if (result != null && result.isSuccess())
				{
					intent.putExtra("desc", content);
					setResult(RESULT_OK, intent);
				}
				finish();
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
				content = contentInput.getText().toString().trim();
				if (content != null && content.length() > 0)
				{
					showProgress();
					ThreadPage threadPage = new ThreadPage(2);
					threadPage.setAutoDestory(true);
					threadPage.execute(this, 2);
				}
				else
				{
					Toaster.showToast(R.string.notice_empty_input,
							0, -100);
				}
			}
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initViews must run before readIntent, which writes into the title, hint and input views
		// that initViews looks up.
		super.onCreate(savedInstanceState);
		x.a(EditAlbumActivity.class.getName(), "编辑专辑");
		// 布局和控件等初始化
		initViews();
		// 数据初始化
		readIntent();
	}
	
	@Override
	protected void onDestroy()
	{
		x.c(EditAlbumActivity.class.getName());
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		x.b(EditAlbumActivity.class.getName());
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		x.a(EditAlbumActivity.class.getName());
		super.onResume();
	}
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{
		remainingCount = maxLength - contentInput.getText().length();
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
			AlbumEditRequest editRequest = new AlbumEditRequest();
			editRequest.setAid(aid);
			editRequest.setUid(uid);
			editRequest.setCatId(catId);
			editRequest.setSidRequired(true);
			editRequest.setTokenRequired(true);
			/* mode = 1 编辑标题 mode = 2 编辑推荐理由 */
			if (mode == 1)
			{
				editRequest.setTitle(content);
			}
			else if (mode == 2)
			{
				// The reason edit also resends the title passed in the Intent, which is null if
				// the caller left that extra out.
				editRequest.setTitle(title);
				editRequest.setReason(content);
			}
			ApiClient client = new ApiClient(ShopStreetApp.instance, null, editRequest);
			result = client.send((byte[])null);
			
			// The message code equals the mode. With mode 0 no text is set, and code 0 is handled
			// like a network error: it only toasts and keeps the screen open.
			handler.sendEmptyMessage(mode);
		}
		else
		{
			handler.sendEmptyMessage(0);
		}
	}
}
