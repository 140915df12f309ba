/*
 * Runs a personal shopping-event screen. It shows a pull-to-refresh page with a profile header,
 * tag lists, a paged two-column wish list, a check-in button and a slide-in red packet panel.
 * Network calls run on ThreadPage workers. Each stores its reply in a field such as homeData,
 * tagData, wishListData, entranceResult, checkInResult or getPacketResult, then posts a numbered
 * message to handler. handleMessage reads those fields on the main thread and updates the views,
 * so a sender must fill its field before posting. Prefs keeps per-user state between visits: the
 * last profile time, a red packet mark and a one-shot wish list refresh flag.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.connectorhelper.AlbumInfo;
import com.taobao.shopstreet.connectorhelper.CheckEntranceConnectorHelper;
import com.taobao.shopstreet.connectorhelper.CheckEntranceResult;
import com.taobao.shopstreet.connectorhelper.CheckInResult;
import com.taobao.shopstreet.connectorhelper.ConsumerProfileRequest;
import com.taobao.shopstreet.connectorhelper.ConsumerProfileResult;
import com.taobao.shopstreet.connectorhelper.CouponResult;
import com.taobao.shopstreet.connectorhelper.ShopInfo;
import com.taobao.shopstreet.connectorhelper.TopTagsRequest;
import com.taobao.shopstreet.connectorhelper.TopTagsResult;
import com.taobao.shopstreet.connectorhelper.WishListRequest;
import com.taobao.shopstreet.connectorhelper.WishListData;
import com.taobao.statistic.CT;
import com.taobao.tao.imagepool.ImageGroup;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;

import org.miscwidgets.a.a;
import org.miscwidgets.a.c;
import org.miscwidgets.widget.Panel;

/**
 * The activity is its own Handler callback, the click listener for most views it builds and the
 * pull-up listener for the scroll view, so those events are all routed through the switch
 * statements below.
 */
public class MyDoubleTwelve extends Activity 
                            implements Handler.Callback, 
                                       View.OnClickListener,
                                       com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<android.widget.ScrollView>
{
    // 更新数据处理者
    Handler handler;
    
    // 主页数据模型
    private ConsumerProfileResult homeData;

    // Top标签数据模型
    private TopTagsResult tagData;
    

    // 收藏数据模型
    WishListData wishListData;
    
    // 进入口数据模型
    private CheckEntranceResult entranceResult;
    
    // 签到返回数据模型
    CheckInResult checkInResult;
    
    /**
     * Reply to the red packet claim request, read by updateRedPacketResult when message 7 or 8
     * arrives.
     */
    CouponResult getPacketResult;

    
    /**
     * Number of the last wish list page appended to the columns; 0 means nothing has been appended
     * yet, which makes updateWishList clear both columns before adding.
     */
    int pageIndex;
    /**
     * Page count from the latest wish list reply; onPullUpToRefresh asks for another page only
     * while pageIndex is below it.
     */
    private int totalPages;
    
    //红包入口中的button
    Button getRedPacketButton;
    //抢红包
    private View getRedPacketView;
    //红包领取成功
    private View redPacketSuccessView;
    //红包领取失败
    private View redPacketFailedView;
    //红包描述
    private TextView redPacketDescView;
    //领取红包失败展示
    private TextView redPacketMsgView;
    //领取的红包金额
    private TextView redPacketAmountView;
    //赠送功能的状态
    private TextView presentText;
	//红包入口
    Panel redPacketPanel;  
    //降价提示
    private View priceChangedView;
    //签到结束领取红包
    View checkInRedPacketView;
    /**
     * Claim panel content built by showGetRedPacketPanel, detached from its inflated parent and
     * placed inside redPacketPanel.
     */
    View redPacketView;
    
    
    //顾客简历描述标志
    boolean descriptionShown;
    
    // 下载图片集合
    ImageGroup imageGroup;
    
    // 展示图片ImageView列表
    ArrayList imageViews;
    /**
     * Raw list of ImageHandler objects; onDestroy casts each entry, hands it back to ImagePool and
     * clears the list.
     */
    ArrayList imageHandlers;
    
    /**
     * The main content is inflated separately and added into this view's inner scroll view; only
     * pull-up does any work.
     */
    private PullToRefreshScrollView refreshScrollView;
    
    // 头像和昵称布局
    private View nickView;
    private ImageView avatarView;
    private TextView nickText;
    Button checkInButton;
    
    // 头部个人简历部分
    private TextView costText;
    private TextView rankText;
    private TextView titleText;
    private TextView gradeText;
    private TextView descriptionText;
    private View descriptionLayout;
    
    // 最新足迹和Top标签
    private View latestTagView;
    private LinearLayout latestTagLeft;
    private LinearLayout latestTagRight;
    private LinearLayout topTagLeft;
    private LinearLayout topTagRight;
    /**
     * updateWishList hides this container while the wish list has items and shows it when the
     * total is zero or less.
     */
    private LinearLayout topTags;

    // 我的收藏文字描述和收藏应用入口
    private LinearLayout wishListView;
    private TextView wishListTotalText;
    /**
     * Left and right columns of the wish list; items alternate between them by index parity.
     */
    private LinearLayout leftContent;
    private LinearLayout rightContent;
    
    // 签到和网络加载提示对话框
    private ProgressDialog loadingDialog;

    /**
     * Pulling down does nothing here; only pull-up loads more wish list items.
     */
    @Override
    public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ScrollView> refreshView) 
    {
        
    }

    // 收藏还有下一页时加载下一页，否则提示没有更多
    @Override
    public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ScrollView> refreshView) 
    {
        // Example: with totalPages 3 and pageIndex 1, page 2 is requested; at pageIndex 3, or
        // while the wish list is hidden, the else branch ends the pull at once.
        if ( (wishListView.getVisibility()==View.VISIBLE) && (pageIndex<totalPages))
        {
           // Copied to a final local so the anonymous Runnable can capture it; the pageIndex field
           // itself only changes later, when updateWishList accepts the reply.
           final int nextPage = pageIndex + 1;
           // loadWishListPage blocks on the network, so it runs on this worker and its result
           // comes back as message 2.
           ThreadPage servicePage = new ThreadPage(2);
           servicePage.setAutoDestory(true);
           servicePage.execute(new Runnable() {
               @Override
               public void run() {
                   loadWishListPage(nextPage);
               }
           }, 2);
        }
        else
        {
            Toaster.showToast(R.string.no_more_items); 
            // No load was started, so the pull indicator has to be stopped here or it would keep
            // spinning.
            refreshScrollView.onRefreshComplete();
           
        }
    }

    @Override
    public boolean handleMessage(Message msg) 
    {
    	
        // Each case reads the field its sender filled before posting, so the matching field must
        // already be set when the message arrives.
        switch (msg.what)
        {
            case 0: // 网络错误
                hideLoading();
                Toaster.showToast(R.string.networkerr);
                break;
            case 1: // 主页数据
                // addLatestTags only appends views, so every message 1 adds its tags to the ones
                // already shown.
                updateHeader();
                addLatestTags();
                break;
            case 2: // 收藏列表
                updateWishList();
                break;
            case 3: // Top标签
                addTopTags();
                break;
            case 4: // 签到成功
                hideLoading();
                onCheckInSuccess();
                break;
            case 5: // 签到失败
                hideLoading();
                showResultToast();
                break;
            case 6: // 入口检查
            	// updateEntrance also reads homeData.checkedIn, so homeData must already hold a
            	// reply when message 6 is handled.
            	updateEntrance();
            	break;
            // Messages 7 and 8 are handled identically: both close the dialog and show the claim
            // outcome.
            case 7: // 领红包结果
            	hideLoading();
            	updateRedPacketResult();
            	break;
            case 8: // 领红包结果
            	hideLoading();
            	updateRedPacketResult();
            	break;
            case 9: // 显示降价提示
            	showPriceChangedMessage();
            	break;
            case 10: // 隐藏降价提示
            	hidePriceChangedMessage();
            	break;
            // Message 11 only closes the loading dialog and changes nothing else.
            case 11:
            	hideLoading();
            	break;
        }
        // Returning true tells Handler the message was consumed, so Handler's own handleMessage
        // isn't called.
        return true;
    }
    
    @Override
    public void onClick(View v) 
    {
       // All these views share this listener and are told apart by id; tag and wish item views
       // reuse one id for many instances, so their data travels in the view tag.
       switch(v.getId()) 
       {
       case R.id.button_check_in:
           requestCheckIn();
           com.taobao.statistic.x.a(CT.Button, "签到");
           break;
       case R.id.cost_my_double_twelve:
           // Tapping a stat while any description is open only closes it; a second tap is needed
           // to open another stat's text.
           if (descriptionShown)
           {
               hideDescription();
           }
           else
           {
               // Shows the cost description over the pressed-cost background; the other three
               // stats work the same way with their own text and drawable.
               showDescription(costText, R.drawable.bg_cost_pressed, homeData.costDesc);
           }
           break;
       case R.id.title_my_double_twelve:
           if (descriptionShown)
           {
               hideDescription();
           }
           else
           {
               showDescription(titleText, R.drawable.bg_title_pressed, homeData.titleDesc);
           }
           break;
       case R.id.rank_my_double_twelve:
           if (descriptionShown)
           {
               hideDescription();
           }
           else
           {
               showDescription(rankText, R.drawable.bg_rank_pressed, homeData.rankDesc);
           }
           break;
       case R.id.grade_my_double_twelve:
           if (descriptionShown)
           {
               hideDescription();
           }
           else
           {
               showDescription(gradeText, R.drawable.bg_grade_pressed, homeData.gradeDesc);
           }
           break;
       case R.id.description_layout_my_double_twelve:
           hideDescription();
           break;
       case R.id.view_item_my_double_twelve:
           // The ShopInfo tag comes from createWishItemView; its item id and tag id are passed on
           // to the single item screen.
           ShopInfo shopInfo = (ShopInfo)v.getTag();
           Intent itemPageIntent = new Intent(this, SingleItemActivityFor1212.class);
           itemPageIntent.putExtra("itemId", shopInfo.itemId);
           itemPageIntent.putExtra("tagId", shopInfo.tagId);
           startActivity(itemPageIntent);
           break;
       case R.id.tag_my_double_twelve:
    	   // createTagView stores the album id as the tag, and it is unboxed here for the intent
    	   // extra.
    	   Long tagId = (Long)v.getTag();
    	   Intent intent = new Intent(this, ItemBrowser.class); 
    	   intent.putExtra("tagId", tagId.longValue());
    	   startActivity(intent);	
    	   break;
       case R.id.button_back_my_double_twelve:
           this.finish();
           break;
       case R.id.button_about_my_double_twelve:
           Intent aboutIntent = new Intent(this, DoubleTwelvePreview.class);
    	   startActivity(aboutIntent);
           break;
      // The claim button is wired to this listener in showGetRedPacketPanel.
      case R.id.button_get_red_packet1:
           requestGetRedPacket();
           break;
       }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        com.taobao.statistic.x.a(MyDoubleTwelve.class.getName(), "我的1212");
        // initViews has to come first: initData ends in loadHomeData, whose showLoading and later
        // messages use the views found there.
        initViews();
        initData();
        
    }
    
    @Override
    protected void onDestroy()
    {
        com.taobao.statistic.x.c(MyDoubleTwelve.class.getName());
        super.onDestroy();
        ImageHandler ih;
        // Each handler goes back to the shared ImagePool before the list is cleared; then the
        // image group is destroyed and the pool's bitmaps recycled.
        if(null != imageHandlers)
        {
            for(Object object : imageHandlers)
            {
                ih = (ImageHandler)object;
                ImagePool.instance().releaseImageHandler(ih);
            }

            imageHandlers.clear();
        }
        imageGroup.destroy();
        ImagePool.instance().BitmapRecycle();
    }

    
    @Override
    protected void onPause()
    {
        com.taobao.statistic.x.b(MyDoubleTwelve.class.getName());
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        com.taobao.statistic.x.a(MyDoubleTwelve.class.getName());
        super.onResume();
        // The flag is read and removed in one step, so each time it is set it triggers at most one
        // reload.
        if ( consumeRefreshWishFlag() )
        {
            reloadWishList();
        }
    }
    
    /**
     * Builds the claim panel content from a freshly inflated layout, moves it into
     * redPacketPanel's panelContent, opens the panel and wires its listeners.
     */
    private void showGetRedPacketPanel()
    {
    	Log.d("MyDoubleTwelve", "popUpRedPacket");
    	LinearLayout redPacketPanelView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.red_packet1,null);

    	
    	//弹出红包
    	redPacketView = redPacketPanelView.findViewById(R.id.content_red_packet1);
    	// The view is removed from its inflated parent because Android's addView throws if the
    	// child already has a parent.
    	redPacketPanelView.removeView(redPacketView);
    	View redPacketBackground = redPacketView.findViewById(R.id.close_red_packet1);
    	getRedPacketButton = (Button) redPacketView.findViewById(R.id.button_get_red_packet1);

    	//领取红包
    	getRedPacketView = redPacketView.findViewById(R.id.view_get_red_packet1);
    	//领取成功
    	redPacketSuccessView = redPacketView.findViewById(R.id.view_get_red_packet1_success);
    	//领取失败
    	redPacketFailedView = redPacketView.findViewById(R.id.view_get_red_packet1_failed);
    	redPacketDescView = (TextView) redPacketView.findViewById(R.id.desc_red_packet1);
    	redPacketMsgView = (TextView) redPacketView.findViewById(R.id.msg_get_red_packet1);
    	redPacketAmountView =  (TextView) redPacketView.findViewById(R.id.amount_get_red_packet1);

      	// The panel starts on the claim view; updateRedPacketResult later hides it and shows the
      	// success or the failure view.
      	getRedPacketView.setVisibility(View.VISIBLE);

    
    	LinearLayout panelContentView = (LinearLayout) redPacketPanel.findViewById(R.id.panelContent);
    	// Clearing first leaves only one content view in the panel, since showCheckInResultPopup
    	// fills the same container.
    	panelContentView.removeAllViews();
    	panelContentView.addView(redPacketView);
    	redPacketPanel.setInterpolator(new a(c.OUT));
    	redPacketPanel.a(true,true);  
    	redPacketPanel.setOnPanelListener(new PanelCloseListener(this));
  
    	
    	redPacketBackground.setOnClickListener(new SecondBackgroundClickListener(this)); 
    	
    	// The claim button routes back to onClick, which calls requestGetRedPacket.
    	getRedPacketButton.setOnClickListener(this);
    	
    }
    
    /**
     * Called from updateEntrance when no claim panel opens. With priceChanged 3, message 9 shows
     * the notice 1000 ms later; with 0 or less nothing is scheduled.
     */
    final void scheduleMessageShow()
    {
    	if (homeData.priceChanged > 0)
    	{
            Message msg = new Message();
            msg.what = 9;          
            this.handler.sendMessageDelayed(msg, 1 * 1000);
    	}
    	
    }
    
    /**
     * Reads the flag, removes it and commits, so it returns true at most once per time the flag is
     * set; a missing flag reads as false.
     */
    private boolean consumeRefreshWishFlag()
    {
        Prefs prefs = Prefs.getInstance();
        boolean isRefreshWish = prefs.getBoolean("refresh_wish_list", false);
        prefs.remove("refresh_wish_list");
        prefs.commit();
        return isRefreshWish;
    }

    /**
     * Puts the priceChanged count into the notice and slides it down from one of its own heights
     * above (Y offset -1 to 0) over 800 ms. It then posts message 10 to hide the notice 8000 ms
     * later.
     */
    private void showPriceChangedMessage()
    {
    	TextView priceChanged = (TextView)priceChangedView.findViewById(R.id.num_price_changed);
    	priceChanged.setText(Integer.toString(homeData.priceChanged));
    	
        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, 
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(800);
        priceChangedView.startAnimation(animation);
        priceChangedView.setVisibility(View.VISIBLE);
        
        
        Message msg = new Message();
        msg.what = 10;          
        this.handler.sendMessageDelayed(msg, 8 * 1000);
    }
    
    /**
     * Slides the notice up by its own height over 800 ms and sets it to GONE.
     */
    private void hidePriceChangedMessage()
    {
        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, 
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        animation.setDuration(800);
        priceChangedView.startAnimation(animation);
        
        priceChangedView.setVisibility(View.GONE);
    }
    
    /**
     * Finds and wires every view used later; views inside the separately inflated content are
     * looked up on mainContent rather than on the activity.
     */
    private void initViews()
    {
        setContentView(R.layout.my_double_twelve);
        
        Button backButton = (Button) findViewById(R.id.button_back_my_double_twelve);
        backButton.setOnClickListener(this);
        Button aboutButton = (Button) findViewById(R.id.button_about_my_double_twelve);
        aboutButton.setOnClickListener(this);
        
        //红包入口pop
        redPacketPanel = (Panel) findViewById(R.id.redPacketPanel);  
        
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh_scrollview_my_double_twelve);
        View mainContent = (View) LayoutInflater.from(this).inflate(R.layout.content_my_double_twelve, null);
        
        ((com.handmark.pulltorefresh.library.ObservableScrollView) 
         refreshScrollView.getRefreshableView()).addView(mainContent);
        refreshScrollView.setOnRefreshListener(this);
        

        avatarView = (ImageView)mainContent.findViewById(R.id.avatar_my_double_twelve);
        nickView = mainContent.findViewById(R.id.view_nick);
        nickText = (TextView) mainContent.findViewById(R.id.text_nick);
        checkInButton = (Button) mainContent.findViewById(R.id.button_check_in);
        presentText = (TextView) mainContent.findViewById(R.id.text_present);
        
        costText = (TextView)mainContent.findViewById(R.id.cost_my_double_twelve);
        costText.setOnClickListener(this);
        
        rankText = (TextView)mainContent.findViewById(R.id.rank_my_double_twelve);
        rankText.setOnClickListener(this);
        
        titleText = (TextView)mainContent.findViewById(R.id.title_my_double_twelve);
        titleText.setOnClickListener(this);
        
        gradeText = (TextView)mainContent.findViewById(R.id.grade_my_double_twelve);
        gradeText.setOnClickListener(this);
        
        descriptionText = (TextView)mainContent.findViewById(R.id.description_my_double_twelve);
        descriptionLayout = mainContent.findViewById(R.id.description_layout_my_double_twelve);
        descriptionLayout.setOnClickListener(this);
        
        
        latestTagView = mainContent.findViewById(R.id.view_latest_tag);
        latestTagLeft = (LinearLayout) mainContent.findViewById(R.id.view_latest_tag_left);
        latestTagRight = (LinearLayout) mainContent.findViewById(R.id.view_latest_tag_right);
        topTagLeft = (LinearLayout) mainContent.findViewById(R.id.view_top_tag_left);
        topTagRight = (LinearLayout) mainContent.findViewById(R.id.view_top_tag_right);
        topTags = (LinearLayout) mainContent.findViewById(R.id.view_top_tags);
        
        wishListView = (LinearLayout) mainContent.findViewById(R.id.view_wish_list);
        wishListTotalText = (TextView) mainContent.findViewById(R.id.total_wish_list);
        leftContent = (LinearLayout) mainContent.findViewById(R.id.view_left_content_my_double_twelve);
        rightContent = (LinearLayout) mainContent.findViewById(R.id.view_right_content_my_double_twelve);

        priceChangedView = mainContent.findViewById(R.id.view_msg_my_double_twelve);
    }
    
    private void initData()
    {        
        // The handler must exist before loadHomeData starts work that posts to it, and the image
        // group must exist before any image URL is appended.
        initHandler();
        initImageGroup();
        loadHomeData();
    }
    
    private void initHandler()
    {        
        handler = new Handler(this);
        Prefs prefs = Prefs.getInstance();
        // Dropping a refresh flag left over from before this screen opened stops the first
        // onResume, which runs right after onCreate, from calling reloadWishList.
        prefs.remove("refresh_wish_list");
        prefs.commit();
    }
    
    private void initImageGroup()
    {
        // 初始化图片加载组件
        imageGroup = new ImageGroupImp("my12", ShopStreetApp.instance, 1, 1);
        imageViews = new ArrayList();
        imageHandlers = new ArrayList();

        DoubleTwelveImageListener imageListener = new DoubleTwelveImageListener(this);
        imageGroup.setImageListener(imageListener);
    }
    
    /**
     * Opens the loading dialog, then runs the refresh task on a self-destroying ThreadPage.
     */
    private void loadHomeData()
    {
        showLoading();
        ThreadPage servicePage = new ThreadPage(2);
        servicePage.setAutoDestory(true);
        servicePage.execute(new DoubleTwelveRefreshTask(this), 2);
    }

    /**
     * Same pattern as loadHomeData, but runs the load task instead.
     */
    private void reloadWishList()
    {        
        showLoading();
        ThreadPage servicePage = new ThreadPage(2);
        servicePage.setAutoDestory(true);
        servicePage.execute(new DoubleTwelveLoadTask(this), 2);
    }
    
    /**
     * Fills the header from homeData; the avatar is only requested when its URL is non-empty.
     */
    private void updateHeader()
    {

    	String avatarUrl = homeData.avatarUrl;
        if (avatarUrl != null && avatarUrl.length() > 0)
        {
            loadAvatar(avatarUrl);
        }
        nickView.setVisibility(View.VISIBLE); 
        nickText.setText(homeData.nick);
        costText.setText(homeData.cost);
        rankText.setText(homeData.rank);
        titleText.setText(homeData.title);
        gradeText.setText(homeData.grade);
        
        Prefs prefs = Prefs.getInstance();
        // Stored per user id; requestHomeData sends this value back with the next profile request.
        prefs.putString(UserSession.getUserId() + "_double_twelve_time", homeData.time);
    }

    /**
     * Shows the result popup, then keeps the button disabled with the signed-in background.
     */
    private void onCheckInSuccess() 
    {        
        showCheckInResultPopup();
        checkInButton.setClickable(false);
        checkInButton.setBackgroundResource(R.drawable.bg_signed_in);
    }

    /**
     * Shown for message 5; the text comes straight from checkInResult.msg.
     */
    private void showResultToast() 
    {
        Toaster.showToast(checkInResult.msg);
    }
    
    /**
     * Shows at most four latest tags in two columns by index parity and hides the section when the
     * list is null or empty. Example: six tags give count 4, with indices 0 and 2 on the left and
     * 1 and 3 on the right. A null entry is skipped but still uses up its index, so the columns
     * can end up uneven.
     */
    private void addLatestTags()
    {
        ArrayList tags = homeData.latestTags;
        if ((tags != null) && (tags.size() > 0))
        {
            AlbumInfo tagInfo;
            int count = (tags.size()>4)?4:tags.size();
            for (int i = 0;i<count ; i++)
            {
                tagInfo = (AlbumInfo)tags.get(i);
                if(tagInfo==null)
                	continue;
                if (i%2==0)
                {
                    latestTagLeft.addView(createTagView(tagInfo));
                }
                else
                {
                    latestTagRight.addView(createTagView(tagInfo));
                }
            }
        }
        else
        {
            latestTagView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike addLatestTags, shows every tag with no cap, and leaves topTags as it is when the list
     * is null or empty; requestTags asks for 10 tags.
     */
    private void addTopTags()
    {
        ArrayList tags = tagData.tags;
        if ((tags != null) && (tags.size() > 0))
        {
            topTags.setVisibility(View.VISIBLE);
            AlbumInfo tagInfo;
            for (int i = 0; i<tags.size() ; i++)
            {
                tagInfo = (AlbumInfo)tags.get(i);
                if(tagInfo==null)
                	continue;
                if (i%2==0)
                {
                    topTagLeft.addView(createTagView(tagInfo));
                }
                else
                {
                    topTagRight.addView(createTagView(tagInfo));
                }
            }
        }
    }
    
    /**
     * Inflates a throwaway layout, detaches the TextView so it can join another column, and stores
     * the album id as its tag for onClick.
     */
    private TextView createTagView(AlbumInfo tagInfo)
    {
        LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.item_tag_my_double_twelve, null);
        TextView tagText = (TextView) tagLayout.findViewById(R.id.tag_my_double_twelve);
        
        tagLayout.removeView(tagText);
        tagText.setText(tagInfo.name);
        tagText.setTag(tagInfo.id);
        tagText.setOnClickListener(this);
        return tagText;
    }

    /**
     * Handles one wish list reply. A totalCount of zero or less hides the list and shows the top
     * tags instead. Otherwise a page is appended only if its currentPage equals pageIndex + 1, so
     * stale or repeated pages are ignored. Example: with pageIndex 1, a reply for page 2 is
     * appended and pageIndex becomes 2; another page 2 reply then adds nothing.
     */
    private void updateWishList() 
    {
        if (wishListData.totalCount<=0)
        {
            wishListView.setVisibility(View.GONE);
            topTags.setVisibility(View.VISIBLE);
        }
        else
        {
            wishListView.setVisibility(View.VISIBLE);
            topTags.setVisibility(View.GONE);
            wishListTotalText.setText(Integer.toString(wishListData.totalCount));
            totalPages = wishListData.totalPage;
            // A pageIndex of 0 marks a fresh load, so any earlier items are removed from both
            // columns.
            if (pageIndex==0)
            {
                leftContent.removeAllViews();
                rightContent.removeAllViews();
            }
            if (wishListData.currentPage == (pageIndex + 1))
            {
                ArrayList shopList = wishListData.items;
                if (shopList != null)
                {
                    // pageIndex advances only when items are present; a null list leaves it
                    // unchanged, so the same page can be requested again.
                    pageIndex = wishListData.currentPage;
                                        
                    ArrayList imageURIList = new ArrayList();
                    ShopInfo shopInfo;
                    // Items alternate left and right by index; null entries are skipped but still
                    // count toward parity.
                    for (int i=0; i<shopList.size(); i++)
                    {
                        shopInfo = (ShopInfo) shopList.get(i);
                        if(shopInfo == null)
                        {
                            continue;
                        }
                        View view = createWishItemView(shopInfo, imageURIList);
                        if (i%2==0)
                        {
                            leftContent.addView(view);
                        }
                        else
                        {
                            rightContent.addView(view);
                        }
                    }
                    // URLs gathered in item order are handed to the image group in one batch,
                    // after all views exist, and then loading starts.
                    imageGroup.appendURIList(imageURIList);
                    imageGroup.start();
                }
            }
            // Once a later page has been appended (pageIndex 2 or more), the pull-to-refresh
            // indicator started by onPullUpToRefresh is told to finish here.
            if (pageIndex>1)
            {
                refreshScrollView.onRefreshComplete();
            }
        }
    }
    
    /**
     * Inflates one wish item, detaches it from its parent, fills its texts and registers its image
     * for loading.
     */
    private View createWishItemView(ShopInfo shopInfo, ArrayList imageURIList)
    {
        LinearLayout wishLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.item_my_double_twelve, null);
        View wishView = wishLayout.findViewById(R.id.view_item_my_double_twelve);
        TextView tagText =(TextView) wishView.findViewById(R.id.text_tag_item_my_double_twelve);
        ImageView image = (ImageView) wishView.findViewById(R.id.image_item_my_double_twelve);
        TextView priceText = (TextView) wishView.findViewById(R.id.text_price_item_my_double_twelve);
        TextView followText = (TextView) wishView.findViewById(R.id.text_attention_item_my_double_twelve);
        wishLayout.removeView(wishView);
        
        tagText.setText(shopInfo.title);
        // The URL and its ImageView are added together, so their positions in imageURIList and
        // imageViews advance in step.
        imageURIList.add(appendImageSuffix(shopInfo.imageUrl));
        imageViews.add(image);
        // The price is shown with a fullwidth currency sign in front.
        priceText.setText("\uffe5" + shopInfo.price);
        followText.setText(shopInfo.followCount + "关注");
        
        // onClick reads this ShopInfo tag to open the item page.
        wishView.setTag(shopInfo);
        wishView.setOnClickListener(this);
        
        return wishView;
    }
    
    /**
     * Runs on message 6. The claim panel opens only when the server enables it and no mark is
     * stored for this user; otherwise the price notice is scheduled.
     */
    private void updateEntrance()
    {
    	Log.d("MyDoubleTwelve", "updateEntrance");
    	setPresentVisible(entranceResult.presentVisible);
    	setCheckInState(homeData.checkedIn);
    	if( entranceResult.redPacketEnabled && isRedPacketUnmarked())
    	{
    		showGetRedPacketPanel();
    	}
    	else
    	{
    		scheduleMessageShow();
    	}

    }
    
    /**
     * True when the per-user mark is missing or empty, meaning no final claim result has been
     * recorded for this user.
     */
    private boolean isRedPacketUnmarked()
    {
    	Prefs prefs = Prefs.getInstance();
    	String redPacketMark = prefs.getString(UserSession.getUserId() + "_mark_red_packet");
    	if (redPacketMark == null || redPacketMark.length() <= 0)
    	{
    		return true;
    	}
    	return false;
    }
    
    private void updateRedPacketResult()
    {
    	// Success needs a successful call, gotSuccess and an amount above 0; for example, amount 5
    	// shows 5元 with desc. Any other reply shows the failure view with msg.
    	if(getPacketResult.isSuccess() && getPacketResult.gotSuccess && getPacketResult.amount > 0)
    	{
    		getRedPacketView.setVisibility(View.GONE);
    		redPacketAmountView.setText(getPacketResult.amount + "元");
    		redPacketDescView.setText(getPacketResult.desc);
    		redPacketSuccessView.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		getRedPacketView.setVisibility(View.GONE);
    		redPacketMsgView.setText(getPacketResult.msg);
    		redPacketFailedView.setVisibility(View.VISIBLE);
    	}

    	// A successful reply without retry marks this user, even when nothing was won, so
    	// isRedPacketUnmarked keeps the panel closed on later visits; a retry reply leaves the
    	// user unmarked.
    	if(getPacketResult.isSuccess() && !getPacketResult.retry)
    	{
    		Prefs prefs = Prefs.getInstance();
    		prefs.putString(UserSession.getUserId() + "_mark_red_packet", "1");
    	}
    }
    /**
     * Brings back all four stat labels; the reverse of showDescription.
     */
    private void hideDescription()
    {
        descriptionLayout.setVisibility(View.GONE);
        rankText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        costText.setVisibility(View.VISIBLE);
        gradeText.setVisibility(View.VISIBLE);
        descriptionShown = false;
    }
    
    /**
     * Sends the stored time and requires the session id. send blocks until the reply arrives, so
     * this belongs on a worker thread. Only a successful reply posts message 1; on failure nothing
     * is posted from here.
     */
    final void requestHomeData()
    {
        ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, null);
        ConsumerProfileRequest homeDataRequest = new ConsumerProfileRequest();
        Prefs prefs = Prefs.getInstance();
        homeDataRequest.setTime(prefs.getString(UserSession.getUserId() + "_double_twelve_time"));
        homeDataRequest.setSidRequired(true);
        apiClient.setHelper(homeDataRequest);
        homeData = (ConsumerProfileResult) apiClient.send((byte[]) null);
        if (homeData != null && homeData.isSuccess())
        {
            handler.sendEmptyMessage(1);
        }
    }
    
    /**
     * The button is disabled before work starts, so repeated taps can't send more check-in
     * requests; handleMessage treats message 4 as success and 5 as failure.
     */
    private void requestCheckIn() 
    {
        showLoading();
        checkInButton.setClickable(false);
        ThreadPage servicePage = new ThreadPage(2);
        servicePage.setAutoDestory(true);
        servicePage.execute(new QueryStatusTask(this), 2);
    }
       
    /**
     * Disables the claim button and runs the claim task in the background; handleMessage shows the
     * outcome on message 7 or 8.
     */
    private void requestGetRedPacket()
    {
    	showLoading();
    	getRedPacketButton.setClickable(false);
    	ThreadPage servicePage = new ThreadPage(2);
    	servicePage.setAutoDestory(true);
    	servicePage.execute(new CheckStatusTask(this), 2);
    }
    
    /**
     * Only the not-checked-in state attaches the click listener; the checked-in state shows the
     * signed-in background and can't be clicked.
     */
    private void setCheckInState(boolean checkedIn)
    {
    	if (!checkedIn)
    	{
    		checkInButton.setClickable(true);
    		checkInButton.setBackgroundResource(R.drawable.bg_sign_in);
    		checkInButton.setOnClickListener(this);
    	}
    	else
    	{
    		checkInButton.setBackgroundResource(R.drawable.bg_signed_in);
    		checkInButton.setClickable(false);
    	}
    }
    
    /**
     * The present text and the check-in button are always shown or hidden together.
     */
    private void setPresentVisible(boolean visible)
    {
    	if (visible)
    	{
    		presentText.setVisibility(View.VISIBLE);
    		checkInButton.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		presentText.setVisibility(View.GONE);
    		checkInButton.setVisibility(View.GONE);
    	}
    }

    /**
     * Requests 10 top tags and posts message 3 only on success.
     */
    final void requestTags()
    {
        ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, null);
        TopTagsRequest tagsRequest = new TopTagsRequest();
        tagsRequest.setNum(10);
        apiClient.setHelper(tagsRequest);
        tagData = (TopTagsResult) apiClient.send((byte[]) null);
        if (tagData != null && tagData.isSuccess())
        {
            handler.sendEmptyMessage(3);
        }
    }
    
    /**
     * Message 6 is posted with a 1000 ms delay; a failed reply posts nothing, so updateEntrance
     * doesn't run for that load.
     */
    final void requestEntrance()
    {
        ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, null);
        CheckEntranceConnectorHelper entranceRequest = new CheckEntranceConnectorHelper();
        apiClient.setHelper(entranceRequest);
        entranceResult = (CheckEntranceResult) apiClient.send((byte[]) null);
        if (entranceResult != null && entranceResult.isSuccess())
        {
            Message msg = new Message();
            msg.what = 6;
            Log.d("MyDoubleTwelve", "check Entrance!");           
            handler.sendMessageDelayed(msg, 1 * 1000);
        }
    }
    
    /**
     * The parameter shadows the pageIndex field, which stays unchanged here and is updated later
     * by updateWishList on the main thread. Each page holds 10 items.
     */
    void loadWishListPage(int pageIndex)
    {
        ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, null);
        WishListRequest wishListRequest = new WishListRequest();
        wishListRequest.setSidRequired(true);
        wishListRequest.setPage(pageIndex);
        wishListRequest.setPageSize(10);
        apiClient.setHelper(wishListRequest);
        // wishListData is written here on the worker and read on the main thread when message 2 is
        // handled.
        wishListData = (WishListData) apiClient.send((byte[]) null);
        if (wishListData != null && wishListData.isSuccess())
        {
            handler.sendEmptyMessage(2);
        }
    }
    
    /**
     * Hides all four stats, then shows only the tapped one beside the description panel with its
     * pressed background. A null or empty desc keeps whatever text was there before.
     */
    private void showDescription(View currentView, int resourceId, String desc)
    {
        titleText.setVisibility(View.GONE);
        rankText.setVisibility(View.GONE);
        costText.setVisibility(View.GONE);
        gradeText.setVisibility(View.GONE);
        
        currentView.setVisibility(View.VISIBLE);
        descriptionLayout.setVisibility(View.VISIBLE);
        descriptionLayout.setBackgroundResource(resourceId);
        if (desc!=null && desc.length()>0)
        {
            descriptionText.setText(desc);
        }
        descriptionShown = true;
    }
    
    /**
     * The avatar goes through the same image group as the wish items; its URL and avatarView are
     * appended together so the two lists stay aligned.
     */
    private void loadAvatar(String avatarUrl)
    {
    	ArrayList avatarList = new ArrayList();
        avatarList.add(avatarUrl);
        imageGroup.appendURIList(avatarList);
        imageViews.add(avatarView);
        imageGroup.start();
    }
    
    /**
     * Appends a size suffix from a string resource to each wish item image URL.
     */
    private String appendImageSuffix(String url)
    {
        return url + this.getString(R.string.image_suffix_310); 
    }
    
    /**
     * One dialog is created the first time and reused for every later load.
     */
    private void showLoading()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
    }
    
    /**
     * Does nothing when no dialog exists or it isn't showing, so result handlers can call it
     * without checking first.
     */
    private void hideLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Uses the same panel steps as showGetRedPacketPanel, with the check-in layout. A successful
     * reply with gotSuccess and a positive amount shows the amount and 恭喜你！. Any other successful
     * reply shows msg and 真遗憾~. An unsuccessful reply leaves both result views as they were
     * inflated.
     */
    private void showCheckInResultPopup()
    {
    	LinearLayout redPacketPanelView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.red_packet,null);

    
    	checkInRedPacketView = redPacketPanelView.findViewById(R.id.content_red_packet);
    	// Detached so it can be added to panelContent, which only accepts a view with no parent.
    	redPacketPanelView.removeView(checkInRedPacketView);
    	View redPacketBackground = checkInRedPacketView.findViewById(R.id.close_check_in);
    	// 领取红包部分
    	View checkInSuccessView = checkInRedPacketView.findViewById(R.id.view_check_in_success);
    	View checkInFailView = checkInRedPacketView.findViewById(R.id.view_check_in_failed);
    	TextView amountText = (TextView) checkInRedPacketView.findViewById(R.id.amount_check_in);
    	TextView failMsgText =  (TextView) checkInRedPacketView.findViewById(R.id.msg_check_in_failed);
    	TextView descText =  (TextView) checkInRedPacketView.findViewById(R.id.status_check_in);

    
    	LinearLayout panelContentView = (LinearLayout) redPacketPanel.findViewById(R.id.panelContent);
    	// Replaces whatever the panel held before, such as the claim view.
    	panelContentView.removeAllViews();
    	panelContentView.addView(checkInRedPacketView);
    	redPacketPanel.setInterpolator(new a(c.OUT));
    	redPacketPanel.a(true,true);  
    	redPacketPanel.setOnPanelListener(new PanelBackgroundListener(this));
  
    	
    	redPacketBackground.setOnClickListener(new ClearBackgroundClickListener(this)); 
    	
    	
    	if (checkInResult.isSuccess() && (checkInResult.gotSuccess && (checkInResult.amount > 0)))
    	{
    		amountText.setText(checkInResult.amount + "元");
    		checkInSuccessView.setVisibility(View.VISIBLE);
    		descText.setText("恭喜你！");
    	}
    	else if (checkInResult.isSuccess())
    	{
    		failMsgText.setText(checkInResult.msg);
    		checkInFailView.setVisibility(View.VISIBLE);
    		descText.setText("真遗憾~");
    	}
    	
    }
    
}
