/*
 * Creates a new album from a title typed into a 30-character input and sends, along with it, the
 * ids passed by the caller. onCreate builds the views, then reads those ids from the Intent. The
 * publish button stores the trimmed title in a field, shows a progress dialog and runs run on a
 * ThreadPage. run sends an AlbumCreateRequest, keeps the response in result and posts code 1 (or 0
 * with no network) to the Handler. handleMessage hides the dialog, closes the screen and toasts
 * the outcome.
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

import com.taobao.shopstreet.connectorhelper.AlbumCreateRequest;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.statistic.x;

public class CreateAlbumActivity extends Activity implements Handler.Callback,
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
	/**
	 * All three ids default to 0 when the caller omits their extras, and run then sends them as
	 * the string "0".
	 */
	private long		albumId;
	private long		iid;
	private long		uid;
	private String		title;
	
	private void initViews()
	{
		setContentView(R.layout.common_input);
		
		TextView titleView = (TextView)findViewById(R.id.title_common_input);
		titleView.setText(R.string.create_album_name);
		
		cancelButton = (Button)findViewById(R.id.button_cancel_common_input);
		cancelButton.setOnClickListener(this);
		
		publishButton = (Button)findViewById(R.id.button_publish_common_input);
		publishButton.setOnClickListener(this);
		
		contentInput = (EditText)findViewById(R.id.content_common_input);
		contentInput.addTextChangedListener(this);
		
		// Must match the 30 used in onTextChanged, which recomputes the remaining count from the
		// same limit.
		int maxLength = 30;
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		contentInput.setFilters(filters);
		
		numHint = (TextView)findViewById(R.id.num_hint_common_input);
		numHint.setText(Integer.toString(maxLength));
		
		handler = new Handler(this);
	}
	
	private void readIntent()
	{
		Intent intent = getIntent();
		albumId = intent.getLongExtra("did", 0);
		iid = intent.getLongExtra("fiid", 0);
		uid = intent.getLongExtra("fuid", 0);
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
		// The dialog is hidden first, for every message code.
		hideProgress();
		switch (msg.what)
		{
			case 0:
				Toaster.showToast(R.string.networkerr);
				break;
			case 1:
				if (result != null)
				{
					// The screen closes on success and on a server error alike, and only the toast
					// differs; a null result leaves it open with no message.
					finish();
					if (result.isSuccess())
					{
						Toaster.showToast(R.string.add_to_album_success);
					}
					else
					{
						String msg1 = result.getMsg();
						Toaster.showToast(msg1);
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
				// Stored in a field because run, on another thread, reads title instead of the
				// input view.
				title = contentInput.getText().toString().trim();
				if (title != null && title.length() > 0)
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
		super.onCreate(savedInstanceState);
		x.a(CreateAlbumActivity.class.getName(), "创建新专辑");
		// 布局和控件等初始化
		initViews();
		// 数据初始化
		readIntent();
	}
	
	@Override
	protected void onDestroy()
	{
		x.c(CreateAlbumActivity.class.getName());
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		x.b(CreateAlbumActivity.class.getName());
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		x.a(CreateAlbumActivity.class.getName());
		super.onResume();
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{
		// Example: 12 characters typed gives a hint of 18.
		remainingCount = 30 - contentInput.getText().length();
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
			AlbumCreateRequest createRequest = new AlbumCreateRequest();
			createRequest.setAlbumName(title);
			// Each long id is sent as its decimal string.
			createRequest.setDid(Long.toString(albumId));
			createRequest.setFiid(Long.toString(iid));
			createRequest.setFuid(Long.toString(uid));
			createRequest.setType(1);
			createRequest.setSidRequired(true);
			createRequest.setTokenRequired(true);
			
			ApiClient client = new ApiClient(ShopStreetApp.instance, null, createRequest);
			// result must be assigned before message 1 is posted, since handleMessage reads it.
			result = client.send((byte[])null);
			
			handler.sendEmptyMessage(1);
		}
		else
		{
			handler.sendEmptyMessage(0);
		}
	}
}
