/*
 * Shows five themed tabs, each backed by a Topic from the "topics" intent extra. Topics are stored
 * by list position, so tabs 0 to 4 line up with keys 0 to 4. Selecting a tab restyles the screen
 * and resets the content to the header. It then shows a cached CategoryListResult, starts run() on
 * a one-thread ThreadPage to fetch one from the topic's topicUrl, or shows a hint image when the
 * topic is missing or not open. run() posts what 1 with the topic index in arg1, and handleMessage
 * caches the result per index and draws it only if that tab is still selected.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.CategoryConnectorHelper;
import com.taobao.shopstreet.connectorhelper.CategoryItem;
import com.taobao.shopstreet.connectorhelper.CategoryListResult;
import com.taobao.shopstreet.connectorhelper.CheckEntranceConnectorHelper;
import com.taobao.shopstreet.widget.TagModuleView;
import com.taobao.shopstreet.widget.TopicGalleryView;
import com.taobao.shopstreet.widget.TopicWideView;
import com.taobao.statistic.x;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ZhuTiActivity extends Activity implements Handler.Callback,View.OnClickListener,Runnable{
	
	private RelativeLayout mainLayout;
	private Button backButton;
	private Button myButton;
	private Button lifeTabButton;
	private Button newTabButton;
	private Button specialTabButton;
	private Button manTabButton;
	private Button beautyTabButton;
	private ImageView hintImage;
	private ProgressBar progressBar;
	private PullToRefreshScrollView scrollView;
	private LinearLayout contentLayout;
	private LinearLayout headLayout;
	
	private int defaultTopic;
	/**
	 * Keys are the Integer list positions set in onCreate; values are
	 * CheckEntranceConnectorHelper.Topic instances.
	 */
	private HashMap topics;
	/**
	 * Index 0 to 4 of the tab whose load was last started; run() reads it on the worker thread, so
	 * it must be set before loadTopics.
	 */
	private int currentTopic = 0;
	
	private Handler handler;
	
	/**
	 * Maps a tab index, taken from the arg1 of a what-1 message, to its first successful
	 * CategoryListResult. It is never cleared while the activity lives, so a tab with a cached
	 * result is not fetched again.
	 */
	private HashMap topicCache = new HashMap();
	
	//log key
	private String styleKey = "style_life";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.a("style_life", "主题_生活");
		x.a("style_new", "主题_新");
		x.a("style_special", "主题_特色");
		x.a("style_man", "主题_爷们");		
		x.a("style_beauty", "主题_美丽");	
		setContentView(R.layout.zhuti_1212);
		// Tab number 1 to 5; when the extra is missing the tab number is 1.
		defaultTopic = getIntent().getIntExtra("defaultTopic", 1);
		ArrayList list = getIntent().getParcelableArrayListExtra("topics");
		topics = new HashMap();
		if(list!=null)
		{
			for(int i = 0;i < list.size();i++)
			{
				topics.put(i, list.get(i));
			}
		}
		
		// Created in onCreate with this as callback, so messages that run() posts from the worker
		// are handled in handleMessage on the UI thread.
		this.handler = new Handler(this);
		
		this.initViews();		
		this.bindListeners();
	}	
	
	@Override
	protected void onDestroy() 
	{		
		x.c("style_life");
		x.c("style_new");
		x.c("style_special");
		x.c("style_man");
		x.c("style_beauty");
		
		super.onDestroy();
	}	
	
	@Override
	protected void onPause() 
	{
		// styleKey holds the selected tab's key; onPause passes it to x.b and onResume to x.a, so
		// it must always follow the selected tab.
		x.b(styleKey);
		super.onPause();
	}	

	@Override
	protected void onResume() 
	{
		x.a(styleKey);
		super.onResume();
	}	
	
	private LinearLayout createTopicView(int type, CategoryItem item)
	{
		LinearLayout topicView = null;		
		// Types 0, 1 and 2 pick the three view classes; any other value falls back to
		// TagModuleView.
		switch(type)
		{
		case 0:
			topicView = new TagModuleView(this, item);
			break;
		case 1:
			topicView = new TopicGalleryView(this, item);
			break;
		case 2:
			topicView = new TopicWideView(this, item);
			break;
		default:
			topicView = new TagModuleView(this, item);
			break;
		}

		return topicView;
	}
	
	private void initViews()
	{
		this.backButton = (Button)this.findViewById(R.id.zhuti_back_btn);
		this.myButton = (Button)this.findViewById(R.id.zhuti_my1212_btn);
		this.lifeTabButton = (Button)this.findViewById(R.id.zhuti_tab_life);
		this.newTabButton = (Button)this.findViewById(R.id.zhuti_tab_new);
		this.specialTabButton = (Button)this.findViewById(R.id.zhuti_tab_special);
		this.manTabButton = (Button)this.findViewById(R.id.zhuti_tab_man);
		this.beautyTabButton = (Button)this.findViewById(R.id.zhuti_tab_beauty);
		
		this.mainLayout = (RelativeLayout)this.findViewById(R.id.zhuti_mainlayout);
		this.hintImage = (ImageView)this.findViewById(R.id.zhuti_hint_image);
		this.progressBar = (ProgressBar)this.findViewById(R.id.zhuti_progressbar);
		this.scrollView = (PullToRefreshScrollView)this.findViewById(R.id.zhuti_scrollview);

		// contentLayout is built in code and placed inside the scroll view's ObservableScrollView.
		// headLayout is always its first child, and topic views are added after it.
		this.contentLayout = new LinearLayout(mainLayout.getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.contentLayout.setLayoutParams(lp);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.scrollView.setPullToRefreshEnabled(false);//disable pull to refresh
		
		((com.handmark.pulltorefresh.library.ObservableScrollView)scrollView.getRefreshableView()).addView(contentLayout);
		
		this.headLayout = new LinearLayout(contentLayout.getContext());
		LayoutParams headLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.headLayout.setLayoutParams(headLP);
		
		this.contentLayout.addView(this.headLayout);
				
		//根据选择的主题来显示
		if(topics != null)
		{
			// defaultTopic 1 to 5 maps to currentTopic 0 to 4; for example 3 selects the special
			// tab with currentTopic 2. Any other value, such as 0 or 7, falls back to the life tab
			// with index 0.
			switch(defaultTopic)
			{
			case 1:
				currentTopic = defaultTopic - 1;
				headLayout.setBackgroundResource(R.drawable.life_bg_head);
				selectTab(lifeTabButton, R.drawable.life_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.life_bg);
				styleKey = "style_life";
				break;
			case 2:
				currentTopic = defaultTopic - 1;
				headLayout.setBackgroundResource(R.drawable.new_bg_head);
				selectTab(newTabButton, R.drawable.new_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.new_bg);
				styleKey = "style_new";
				break;
			case 3:
				currentTopic = defaultTopic - 1;
				headLayout.setBackgroundResource(R.drawable.special_bg_head);
				selectTab(specialTabButton, R.drawable.special_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.special_bg);
				styleKey = "style_special";
				break;	
			case 4:
				currentTopic = defaultTopic - 1;
				headLayout.setBackgroundResource(R.drawable.man_bg_head);
				selectTab(manTabButton, R.drawable.man_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.man_bg);
				styleKey = "style_man";
				break;		
			case 5:
				currentTopic = defaultTopic - 1;
				headLayout.setBackgroundResource(R.drawable.beauty_bg_head);
				selectTab(beautyTabButton, R.drawable.beauty_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.beauty_bg);
				styleKey = "style_beauty";
				break;		
			default:
				currentTopic = 0;
				headLayout.setBackgroundResource(R.drawable.life_bg_head);
				selectTab(lifeTabButton, R.drawable.life_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.life_bg);
				styleKey = "style_life";
				break;
			}	
			
			// The int index is autoboxed to Integer to match the keys put in onCreate; a topics
			// list shorter than the index gives null, and the hint is shown.
			CheckEntranceConnectorHelper.Topic topic = (CheckEntranceConnectorHelper.Topic)topics.get(currentTopic);
			
			//判断是否需要显示提示信息
			if(topic != null && topic.open)
			{
				loadTopics();
			}else
			{
				hintImage.setVisibility(View.VISIBLE);
			}			
		}				
	}
	
	/**
	 * Resets all five tabs to their plain background and unselected, then marks only tab. The
	 * selected flag is what onClick uses to ignore repeat clicks and what handleMessage uses to
	 * decide whether to draw.
	 */
	private void selectTab(Button tab, int resourceId)
	{
		lifeTabButton.setBackgroundResource(R.drawable.btn_life_bg);
		newTabButton.setBackgroundResource(R.drawable.btn_new_bg);
		specialTabButton.setBackgroundResource(R.drawable.btn_special_bg);
		manTabButton.setBackgroundResource(R.drawable.btn_man_bg);
		beautyTabButton.setBackgroundResource(R.drawable.btn_beauty_bg);
		
		tab.setBackgroundResource(resourceId);
		lifeTabButton.setSelected(false);
		newTabButton.setSelected(false);
		specialTabButton.setSelected(false);
		manTabButton.setSelected(false);
		beautyTabButton.setSelected(false);
		tab.setSelected(true);
	}
	
	private void showTopics(CategoryListResult list)
	{
		// The view type cycles by position: with five categories the types are 0, 1, 2, 0, 1, that
		// is TagModuleView, TopicGalleryView, TopicWideView, then TagModuleView and
		// TopicGalleryView again.
		for(int i = 0; i < list.categories.size(); ++i)
		{
			contentLayout.addView(createTopicView(i % 3, (CategoryItem)list.categories.get(i)));
		}
		
		hintImage.setVisibility(View.GONE);
	}
	
	private void bindListeners()
	{
		this.backButton.setOnClickListener(this);
		this.myButton.setOnClickListener(this);
		this.lifeTabButton.setOnClickListener(this);
		this.newTabButton.setOnClickListener(this);
		this.specialTabButton.setOnClickListener(this);
		this.manTabButton.setOnClickListener(this);
		this.beautyTabButton.setOnClickListener(this);
	}

	private void loadTopics()
	{
		// One worker runs this activity's run(); the progress bar stays visible until
		// handleMessage hides it.
		ThreadPage pc = new ThreadPage(1);
		pc.setAutoDestory(true);
		pc.execute(this, 1);
		this.progressBar.setVisibility(View.VISIBLE);
	}
	
	private void openLogin(){
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("from", 2);
		// Request code 2 is what onActivityResult checks before going on to MyDoubleTwelve after
		// login.
		this.startActivityForResult(intent, 2);
	}
	
	private void openMyDoubleTwelve(){
		Intent intent = new Intent(ZhuTiActivity.this, MyDoubleTwelve.class);
		startActivity(intent);	
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Hidden for every message, so a network error also stops the spinner.
		this.progressBar.setVisibility(View.GONE);
		
		switch(msg.what)
		{
		case 1:
			CategoryListResult topicResult = (CategoryListResult) msg.obj;
			// A null or failed result is dropped without drawing, and so is a result for a tab
			// that already has one cached.
			if(topicResult!=null && topicResult.isSuccess() && topicCache.get(msg.arg1)==null)
			{
				topicCache.put(msg.arg1, topicResult);
				
				// Shown only when the tab that asked is still the one selected; another tab shows
				// it from the cache when selected.
				Button[] tabs = {lifeTabButton, newTabButton, specialTabButton, manTabButton, beautyTabButton};
				// The array order must match indices 0 to 4 as used for topic keys and in onClick.
				if(tabs[msg.arg1].isSelected())
				{
					showTopics(topicResult);
				}
			}
			
			break;
		case 99:
			Toaster.showToast(R.string.networkerr);
			break;
		}

		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case 2:
				this.openMyDoubleTwelve();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.zhuti_back_btn:
			this.finish();
			break;
		case R.id.zhuti_my1212_btn:
			// When not logged in, login opens first, and onActivityResult opens MyDoubleTwelve
			// only on RESULT_OK.
			if(!ShopStreetApp.loggedIn){
				this.openLogin();	
			}else{
				this.openMyDoubleTwelve();
			}
			break;
		case R.id.zhuti_tab_life:
			// A click on the tab that is already selected does nothing, so it neither reloads nor
			// resets the scroll position.
			if(!lifeTabButton.isSelected())
			{
				selectTab(lifeTabButton, R.drawable.life_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.life_bg);		
				this.headLayout.setBackgroundResource(R.drawable.life_bg_head);
				
				// Clearing drops the previous tab's topic views; the header is added back first so
				// new topic views follow it.
				contentLayout.removeAllViews();
				contentLayout.addView(this.headLayout);
				
				this.scrollView.getRefreshableView().scrollTo(0, 0);
								
				if(topicCache.get(0)!=null)
				{
					showTopics((CategoryListResult)topicCache.get(0));
				}else
				{
					// currentTopic is set before loadTopics so that run() fetches this tab's
					// topicUrl.
					if(topics.get(0)!=null && ((CheckEntranceConnectorHelper.Topic)topics.get(0)).open)
					{
						currentTopic = 0;
						loadTopics();
						hintImage.setVisibility(View.GONE);
					}else
					{
						hintImage.setVisibility(View.VISIBLE);
						
					}					
				}
				
				// x.b gets the old key before styleKey is overwritten; swapping these steps would
				// pass the new key to both calls.
				x.b(styleKey);
				x.a("style_life");	
				styleKey = "style_life";
			}			
			break;
		case R.id.zhuti_tab_new:
			if(!newTabButton.isSelected())
			{
				selectTab(newTabButton, R.drawable.new_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.new_bg);				
				this.headLayout.setBackgroundResource(R.drawable.new_bg_head);	
				
				contentLayout.removeAllViews();
				contentLayout.addView(this.headLayout);
				
				this.scrollView.getRefreshableView().scrollTo(0, 0);
				
				if(topicCache.get(1)!=null)
				{
					showTopics((CategoryListResult)topicCache.get(1));
				}else
				{
					if(topics.get(1)!=null && ((CheckEntranceConnectorHelper.Topic)topics.get(1)).open)
					{
						currentTopic = 1;
						loadTopics();
						hintImage.setVisibility(View.GONE);
					}else
					{
						// Only this tab swaps in its own hint image before showing it.
						this.hintImage.setImageResource(R.drawable.time_12_7_bg);
						hintImage.setVisibility(View.VISIBLE);
					}					
				}	
				
				x.b(styleKey);
				x.a("style_new");			
				styleKey = "style_new";
			}
			break;
		case R.id.zhuti_tab_special:
			if(!specialTabButton.isSelected())
			{
				selectTab(specialTabButton, R.drawable.special_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.special_bg);		
				this.headLayout.setBackgroundResource(R.drawable.special_bg_head);
				
				contentLayout.removeAllViews();
				contentLayout.addView(this.headLayout);
				
				this.scrollView.getRefreshableView().scrollTo(0, 0);
								
				if(topicCache.get(2)!=null)
				{
					showTopics((CategoryListResult)topicCache.get(2));
				}else
				{
					if(topics.get(2)!=null && ((CheckEntranceConnectorHelper.Topic)topics.get(2)).open)
					{
						currentTopic = 2;
						loadTopics();
						hintImage.setVisibility(View.GONE);
					}else
					{
						//时间是否到了12月8号
						Calendar c = Calendar.getInstance();
						// Calendar.MONTH counts from 0. time_12_9_bg needs a month index above 10
						// and a day of month above 8; otherwise time_12_8_bg is shown.
						if(c.get(Calendar.MONTH) > 10 && c.get(Calendar.DATE) > 8)
						{
							hintImage.setImageResource(R.drawable.time_12_9_bg);
						}else
						{
							hintImage.setImageResource(R.drawable.time_12_8_bg);
						}
						
						hintImage.setVisibility(View.VISIBLE);
					}
					
				}	
				
				x.b(styleKey);
				x.a("style_special");		
				styleKey = "style_special";
			}			
			break;	
		case R.id.zhuti_tab_man:
			if(!manTabButton.isSelected())
			{
				selectTab(manTabButton, R.drawable.man_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.man_bg);
				
				this.headLayout.setBackgroundResource(R.drawable.man_bg_head);
				
				contentLayout.removeAllViews();
				contentLayout.addView(this.headLayout);
				
				this.scrollView.getRefreshableView().scrollTo(0, 0);
								
				if(topicCache.get(3)!=null)
				{
					showTopics((CategoryListResult)topicCache.get(3));
				}else
				{
					if(topics.get(3)!=null && ((CheckEntranceConnectorHelper.Topic)topics.get(3)).open)
					{
						currentTopic = 3;
						loadTopics();
						hintImage.setVisibility(View.GONE);
					}else
					{
						hintImage.setImageResource(R.drawable.time_12_10_bg);
						
						hintImage.setVisibility(View.VISIBLE);
					}	
					
				}
				
				x.b(styleKey);
				x.a("style_man");	
				styleKey = "style_man";
			}			
			break;		
		case R.id.zhuti_tab_beauty:
			if(!beautyTabButton.isSelected())
			{
				selectTab(beautyTabButton, R.drawable.beauty_pressed_btn);
				mainLayout.setBackgroundResource(R.drawable.beauty_bg);
				
				this.headLayout.setBackgroundResource(R.drawable.beauty_bg_head);
				
				contentLayout.removeAllViews();
				contentLayout.addView(this.headLayout);
				
				this.scrollView.getRefreshableView().scrollTo(0, 0);
								
				if(topicCache.get(4)!=null)
				{
					showTopics((CategoryListResult)topicCache.get(4));
				}else
				{
					if(topics.get(4)!=null && ((CheckEntranceConnectorHelper.Topic)topics.get(4)).open)
					{
						currentTopic = 4;
						loadTopics();
						hintImage.setVisibility(View.GONE);
					}else
					{
						hintImage.setImageResource(R.drawable.time_12_11_bg);
						
						hintImage.setVisibility(View.VISIBLE);
					}	
					
				}
				
				x.b(styleKey);
				x.a("style_beauty");	
				styleKey = "style_beauty";
			}			
			break;		
		}
	}
	
	@Override
	public void run() {
		// Runs on the ThreadPage worker, so it only builds a message and leaves all view changes
		// to handleMessage.
		if(NetWork.isNetworkAvailable(this))
		{
			// The index is copied once, so a tab click that changes currentTopic during the
			// request cannot mislabel the result, and arg1 carries this copy.
			int savedTopic = this.currentTopic;
			CategoryConnectorHelper helper = new CategoryConnectorHelper();
	    	helper.setUrl(((CheckEntranceConnectorHelper.Topic)topics.get(savedTopic)).topicUrl);
	    	helper.setArrayResponse(true);
	    	
	    	Message msg = handler.obtainMessage();
	    	// Its own client and result, so loads of two tabs running at once keep theirs apart.
	    	msg.obj = new ApiClient(ShopStreetApp.instance, null, helper).send(null);
	    	msg.arg1 = savedTopic;
			msg.what = 1;
			handler.sendMessage(msg);
		}else
		{
			// Message 99 makes handleMessage hide the progress bar and show the network error
			// toast.
			handler.sendEmptyMessage(99);
		}
	}
	
}
