/*
 * Shows one item's detail page: it binds an ItemDetailResponse into an inflated layout, loads the
 * avatar, main picture and extra pictures through an image group, and fetches comments page by
 * page on background workers. The comment list (run) and the love, follow and posting tasks report
 * back with Handler message codes, and handleMessage updates the views and itemInfo on the UI
 * thread. Scroll callbacks slide a comment bar in and out, while size changes and touches track
 * the soft keyboard through inputVisible. imageUrls and imageViews are parallel lists, so
 * feedImage relies on both being filled in the same order.
 */
package com.taobao.shopstreet.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.taobao.connector.ApiRequest;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.taobao.util.SafeHandler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.shopstreet.LoginActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.ShoppingActivity;
import com.taobao.shopstreet.UserPersonalActivity;
import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.adapter.CommentsAdapter;
import com.taobao.shopstreet.connectorhelper.CommentItem;
import com.taobao.shopstreet.connectorhelper.CommentListResult;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse;
import com.taobao.shopstreet.connectorhelper.ItemPicture;
import com.taobao.shopstreet.connectorhelper.LoveActionResult;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.statistic.CT;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance serves as the click, touch, list-item, pull-refresh, scroll-edge and image
 * listener, and as the Runnable that loads a comment page.
 */
public class ItemDetailView extends LinearLayout implements Handler.Callback, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<android.widget.ListView>, DetailCallback, ImageListener, Runnable{
	ItemDetailResponse itemInfo;
	/**
	 * Parallel to imageViews: index 0 is the avatar, index 1 the main picture, then one entry per
	 * picShow picture, in bindData's order.
	 */
	private ArrayList imageUrls;
	/**
	 * feedImage uses its actionResult argument as an index into this list, so a view must sit at
	 * the same index as its URL.
	 */
	private ArrayList imageViews;
	/**
	 * Grows by one handler per delivered image, so releaseImageHandlers can hand each back to
	 * ImagePool.
	 */
	private ArrayList imageHandlers = new ArrayList();
	private ImageGroupImp imageGroup;
	View sendCommentBar;
	
	private ImageView headImage;
	private TextView nameText;
	private Button followButton;
	private TextView descText;
	private TextView sourceText;
	private TextView timeText;
	private ImageView mainImage;
	private TextView priceText;
	private PicShowScroll picScroll;
	private PullToRefreshListView commentListView;
	private TextView commentNumText;
	private TextView loveNumText;
	private ImageView loveImage;
	ApiClient commentConnector;
	private CommentListResult commentListResult;
	EditText commentEdit;
	private Button commitButton;
	
	private LinearLayout buyLayout;
	private LinearLayout commentLayout;
	private View bottomBar;
	private View commentNumLayout;
	private View loveLayout;
	private View goShopLayout;
	private View editLayout;
	private View joinAlbumLayout;
	private View imageParent;
	
	/**
	 * Callbacks run on worker threads post their results here, so that views are only touched in
	 * handleMessage.
	 */
	Handler handler;
	
	/**
	 * Toggled by onReachTop and onReachBottom; the comment-count button uses it to choose which of
	 * the two to call.
	 */
	private boolean commentBarVisible = false;
	/**
	 * True while the soft keyboard is taken to be open; showInput, hideInput, onSizeChanged and
	 * onTouch all update it.
	 */
	private boolean inputVisible = false;
	private ArrayList comments;
	private CommentsAdapter commentAdapter;
	/**
	 * One-based page that run requests; onRefresh raises it and a fresh load or a posted comment
	 * resets it to 1.
	 */
	private int commentPage = 1;
	/**
	 * Stays 0 until the first successful page, so a pull before then ends with the
	 * no-more-comments message.
	 */
	private int commentPageCount;
	/**
	 * -1 means not replying; onItemClick sets a commenter's id, and message 7 resets it when the
	 * keyboard closes over an empty edit box.
	 */
	long replyUserId = -1;
	DetailScroll scrollView;
	private ProgressDialog progressDialog;
	
	/**
	 * Leaves itemInfo null and passes a null pager, so nothing is bound until setmItemDetailInfo
	 * is called.
	 */
	public ItemDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, null);
	}
	
	public ItemDetailView(Context context, AttributeSet attrs, ItemDetailResponse rsp, DetailPager detailPager) {
		super(context, attrs);
		this.itemInfo = rsp;
		initViews(context, detailPager);
		bindData();
	}
	
	public ItemDetailView(Context context, ItemDetailResponse rsp, DetailPager pager) {
		super(context);
		this.itemInfo = rsp;
		initViews(context, pager);
		bindData();
	}

	private void initViews(Context context, DetailPager detailPager) {
		// Created before any work is started, because the loads begun in bindData post to it.
		handler = new SafeHandler(this);
		imageUrls = new ArrayList();
		imageViews = new ArrayList();
		// The listener is attached here, while the URI list is only set and started once bindData
		// has filled it.
		imageGroup = new ImageGroupImp("item_detail", ShopStreetApp.instance, 1, 0);
		imageGroup.setImageListener(this);
		
		// Inflated without a root and then added as this view's only child at the end of
		// initViews.
		View view = LayoutInflater.from(context).inflate(R.layout.item_detail, null);
		this.headImage = (ImageView)view.findViewById(R.id.item_detail_headimage);
		this.nameText = (TextView)view.findViewById(R.id.item_detail_nametext);
		this.followButton = (Button)view.findViewById(R.id.item_detail_gz);
		this.descText = (TextView)view.findViewById(R.id.item_detail_desc_tv);
		this.sourceText = (TextView)view.findViewById(R.id.item_detail_pb_source);
		this.timeText = (TextView)view.findViewById(R.id.item_detail_pb_time);
		this.mainImage = (ImageView)view.findViewById(R.id.item_detail_image);
		this.imageParent = (View)view.findViewById(R.id.item_detail_image_parent);
		this.priceText = (TextView)view.findViewById(R.id.item_detail_price);
		this.picScroll = (PicShowScroll)view.findViewById(R.id.item_detail_horizontal_scroll);
		this.commentListView = (PullToRefreshListView)view.findViewById(R.id.item_detail_comment_list);
		this.commentNumText = (TextView)view.findViewById(R.id.item_detail_comment_num);
		this.loveNumText = (TextView)view.findViewById(R.id.item_detail_love_num);
		this.loveImage = (ImageView)view.findViewById(R.id.item_detail_love_img);
		this.commentEdit = (EditText)view.findViewById(R.id.item_detail_comment_edittext);
		this.commitButton = (Button)view.findViewById(R.id.item_detail_comment_commit);
		this.buyLayout = (LinearLayout)view.findViewById(R.id.item_detail_buy_layout);
		this.commentLayout = (LinearLayout)view.findViewById(R.id.item_detail_comment_layout);
		this.sendCommentBar = (View)view.findViewById(R.id.item_detail_send_commentbar);
		this.bottomBar = (View)view.findViewById(R.id.item_detail_bottombar);
		this.commentNumLayout = (View)view.findViewById(R.id.item_detail_comment_numlayout);
		this.loveLayout = (View)view.findViewById(R.id.item_detail_love_layout);
		this.goShopLayout = (View)view.findViewById(R.id.item_detail_goshop_layout);
		this.editLayout = (View)view.findViewById(R.id.item_detail_edit_layout);
		this.joinAlbumLayout = (View)view.findViewById(R.id.item_detail_joinalbum_layout);
		this.scrollView = (DetailScroll)view.findViewById(R.id.item_detail_scroll);
		
		picScroll.setmDetailPager(detailPager);
		scrollView.setmDetailPager(detailPager);
		
		descText.setOnClickListener(this);
		commentEdit.setOnClickListener(this);
		scrollView.setDetailScrollListener(this);
		scrollView.setOnTouchListener(this);
		commentNumLayout.setOnClickListener(this);
		loveLayout.setOnClickListener(this);
		goShopLayout.setOnClickListener(this);
		joinAlbumLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		headImage.setOnClickListener(this);
		followButton.setOnClickListener(this);
		((ListView)commentListView.getRefreshableView()).setOnItemClickListener(this);
		priceText.setOnClickListener(this);
		commentListView.setOnRefreshListener(this);
		
		this.addView(view);
	}
	
	private void resizeImageParent() {
		// Integer math scales the parent's width, less 26, by the picture's aspect ratio, then
		// adds 16: a width of 346 and a 400x300 picture give 320*300/400+16 = 256.
		int h = (imageParent.getWidth()-26) * itemInfo.picHeight / itemInfo.picWidth + 16;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
		imageParent .setLayoutParams(lp);
	}
	
	private void bindData() {
		if(itemInfo != null) {
			// Cleared so that a rebind replaces the lists; the adds below must keep the URL and
			// view orders matched.
			imageUrls.clear();
			imageViews.clear();
			imageUrls.add(itemInfo.avatar);
			imageViews.add(headImage);
			nameText.setText(itemInfo.nick);
			if(itemInfo.followed) {
				followButton.setBackgroundResource(R.drawable.cancel);
			}
			else
				followButton.setBackgroundResource(R.drawable.gz);
			// A literal "null" string is treated like a missing description, so Html.fromHtml gets
			// an empty string.
			if(itemInfo.desc == null || itemInfo.desc.equalsIgnoreCase("null"))
				itemInfo.desc = "";
			// A failed response shows its error message where the description would be.
			if(!itemInfo.isSuccess()) {
				descText.setText(itemInfo.getMsg());
			} else {
				descText.setText(Html.fromHtml(itemInfo.desc));				
			}
			
			sourceText.setText(itemInfo.from);
			timeText.setText(itemInfo.time);
			imageUrls.add(itemInfo.picUrl);
			imageViews.add(mainImage);
			priceText.setText(itemInfo.price);
			if(itemInfo.picShow != null && itemInfo.picShow.size() > 0) {
				buyLayout.setVisibility(View.VISIBLE);
				// The scroll's first child holds the thumbnails; it is emptied so that rebinding
				// does not duplicate them.
				LinearLayout layout = (LinearLayout)picScroll.getChildAt(0);
				layout.removeAllViews();
				for(Iterator it = itemInfo.picShow.iterator();it.hasNext();) {
					ItemPicture p = (ItemPicture)it.next();
					imageUrls.add(p.url);
					// Each thumbnail is inflated on its own, and its ImageView is added at the
					// same index as p.url.
					View parent = LayoutInflater.from(this.getContext()).inflate(R.layout.pic_show_image, null);
					ImageView iv = (ImageView)parent.findViewById(R.id.pic_show_image);
					imageViews.add(iv);
					parent.setPadding(5, 0, 5, 0);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					parent.setLayoutParams(lp);
					layout.addView(parent);
				}
			} else
				buyLayout.setVisibility(View.GONE);
			// Comments are fetched only when the item reports some. The connector is created
			// then, or when the first comment is posted, before run is queued.
			if(itemInfo.commentNum > 0) {
				commentConnector = new ApiClient(ShopStreetApp.instance, null, null);
				commentPage = 1;
				loadComments();				
			} else
				commentLayout.setVisibility(View.GONE);
			// The count is put in front of a string resource, so 3 comments shows "3" followed by
			// that text.
			commentNumText.setText(  itemInfo.commentNum + getResources().getString(R.string.comment));
			loveNumText.setText(  itemInfo.loveNum + getResources().getString(R.string.like));
			if(itemInfo.loved)
				loveImage.setImageResource(R.drawable.dislike);
			else
				loveImage.setImageResource(R.drawable.like);
			// Started only once both lists are complete, because feedImage indexes imageViews by
			// the group's position.
			imageGroup.setURIList(imageUrls);
			imageGroup.start();
			
			// one fixed item hides the shop and album actions
			if(itemInfo.itemId == 17652043l && itemInfo.uid == 889620072l) {
				goShopLayout.setVisibility(View.GONE);
				joinAlbumLayout.setVisibility(View.GONE);
				bottomBar.setBackgroundResource(R.drawable.tb_bg);
			} else {
				joinAlbumLayout.setVisibility(View.VISIBLE);
				// Only the owner gets the edit action, and its click listener is attached only in
				// this branch.
				if(itemInfo.ownItem) {
					goShopLayout.setVisibility(View.GONE);
					editLayout.setVisibility(View.VISIBLE);
					editLayout.setOnClickListener(this);
				} else {
					goShopLayout.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.GONE);
				}
			} 
		}
	}
	
	/**
	 * Each load makes a new one-thread worker that runs this.run; the page fetched is whatever
	 * commentPage holds when run executes.
	 */
	private void loadComments() {
		ThreadPage worker = new ThreadPage(1);
		worker.execute(this, 1);
		worker.setAutoDestory(true);
	}
	
	/**
	 * The bottom bar is hidden while typing; message 7 shows it again once the view grows back.
	 */
	private void showInput() {
		commentEdit.requestFocus();		
		bottomBar.setVisibility(View.GONE);		
		((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentEdit, 0);
		inputVisible = true;
	}
	
	/**
	 * Only clears the flag and hides the keyboard; the bottom bar comes back through message 7 or
	 * onTouch.
	 */
	private void hideInput() {
		((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);		
		inputVisible = false;
	}

	@Override
	public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ListView> refreshView) {
		// On page 2 of 3 this asks for page 3; on page 3 of 3 message 102 ends the refresh with a
		// toast.
		if(commentPage < commentPageCount) {
			commentPage++;
			loadComments();
		} else {
			handler.sendEmptyMessage(102);
		}
		
	}

	public void onProgress(String url, int total, int progress, String peerIdLabel, int errorCode) {		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		// A shrink in height is read as the keyboard opening (message 6 hides the bar) and growth
		// as it closing (7); oldh of 0, the first layout, is ignored.
		if(oldh > 0 && h < oldh){
			handler.sendEmptyMessage(6);
			inputVisible = true;
		}			
		else if(oldh >0 && h > oldh){
			handler.sendEmptyMessage(7);
			inputVisible = false;
		}		
		super.onSizeChanged(w, h, oldw, oldh);
	}	
	
	/**
	 * The dialog stays up until message 13 dismisses it, whatever the outcome.
	 */
	public void commitComment() {
		progressDialog = new ProgressDialog(this.getContext());
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.show();
		ThreadPage worker = new ThreadPage(1);
		worker.setAutoDestory(true);
		worker.execute(new ItemSaveTask(this), 1);
	}

	@Override
	public void onReachTop() {
		// Slides the comment bar up from one own-height below into place over 500 ms.
		TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(500);
		anim.setAnimationListener(new ShowDetailAnimationListener(this));
		sendCommentBar.startAnimation(anim);
		// Scrolls to the maximum offset, child height minus viewport height: a 1500 px child in an
		// 800 px view gives 700.
		scrollView.scrollToY(scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
		commentBarVisible = true;
		scrollView.setHasScrollToBottom(true);
		scrollView.setHasScrollToTop(false);
		invalidate();
	}

	@Override
	public void onReachBottom() {
		// The reverse of onReachTop: the bar slides down out of view and the scroll goes back to
		// 0.
		TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		anim.setDuration(500);
		anim.setAnimationListener(new ItemDetailAnimationListener(this));
		sendCommentBar.startAnimation(anim);
		scrollView.scrollToY(0);
		commentBarVisible = false;
		scrollView.setHasScrollToTop(true);
		scrollView.setHasScrollToBottom(false);
		invalidate();
	}

	/**
	 * The answer arrives as message 10, which makes loveLayout clickable again.
	 */
	public void loveItem() {
		ThreadPage worker = new ThreadPage(1);
		worker.setAutoDestory(true);
		worker.execute(new ItemLoadTask(this), 1);
	}
	
	public void followUser() {
		// Following the current session's own id only shows a hint; otherwise the task's result
		// arrives as message 11.
		String followUserId = Long.toString(itemInfo.uid);
		String myId = UserSession.getUserId();
		if(followUserId != null && followUserId.equals(myId)) {
			Toaster.showToast(R.string.hint_follow_self);			
		} else {
			ThreadPage worker = new ThreadPage(1);
			worker.setAutoDestory(true);
			worker.execute(new ItemRequestTask(this, followUserId), 1);
		}
	}

	/**
	 * The handler is kept for later release; actionResult picks the target view from imageViews.
	 */
	public void feedImage(int type, String url, int actionResult) {
		ImageHandler ih = ImagePool.instance().getImageHandler(url, 0);
		imageHandlers.add(ih);
		if(imageViews.get(actionResult) == this.mainImage) {
			// Missing picture sizes are taken from the drawable's intrinsic size, so
			// resizeImageParent never runs without them.
			if(itemInfo.picHeight <= 0 || itemInfo.picWidth <= 0) {
				itemInfo.picHeight = ih.getDrawable().getIntrinsicHeight();
				itemInfo.picWidth = ih.getDrawable().getIntrinsicWidth();
			}
			resizeImageParent();
			// The price appears only once the main picture has loaded, except for this one fixed
			// item id.
			if(itemInfo.itemId != 17652043l)
			{
				priceText.setVisibility(View.VISIBLE);
			}
		}
		((ImageView)imageViews.get(actionResult)).setImageDrawable(ih.getDrawable());
	}

	public void showEditMenu() {
		new AlertDialog.Builder(getContext())
			.setTitle(R.string.common_dialog_title)
			.setItems(R.array.edit_item_item, new ItemOptionsListener(this))
			.show();
	}

	public ItemDetailResponse getmItemDetailInfo() {
		return itemInfo;
	}

	public ScrollView getmScrollView() {
		return this.scrollView;
	}

	public void showAlbumMenu() {
		new AlertDialog.Builder(getContext())
		.setTitle(R.string.common_dialog_title)
		.setItems(R.array.add_to_album, new ItemAlbumOptionsListener(this))
		.show();
	}

	/**
	 * Codes: 6 and 7 keyboard shown and hidden, 10 love, 13 comment posted, -1 delete, 11 follow,
	 * 1 comment page, 102 no more pages, 99 no network. It always returns false.
	 */
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 7:
			bottomBar.setVisibility(View.VISIBLE);
			// The hint and reply target are reset only when the box is empty, so a draft reply
			// keeps its target.
			if(commentEdit.getText().toString().trim().length() == 0) {
				commentEdit.setHint(R.string.send_comment_hint);
				replyUserId = -1;
			}
			break;
		case 6:
			bottomBar.setVisibility(View.GONE);			
			break;
		case 10:
			loveLayout.setClickable(true);
			LoveActionResult loveResult = (LoveActionResult)msg.obj;
			if(loveResult != null) {
				if(loveResult.isSuccess() && (loveResult.status == 1)) {
					// Toggled only when the call succeeds with status 1: when loving, the count
					// comes from the server; when cancelling, it is decremented locally.
					itemInfo.loved = !itemInfo.loved;
					if(itemInfo.loved) {
						loveImage.setImageResource(R.drawable.dislike);
						itemInfo.loveNum = loveResult.count;
						Toaster.showToast("喜欢成功");
					}
					else {
						loveImage.setImageResource(R.drawable.like);
						itemInfo.loveNum--;
						Toaster.showToast("取消喜欢");
					}
					loveNumText.setText(  itemInfo.loveNum + getResources().getString(R.string.like));
				}
				else
					Toaster.showToast(loveResult.getMsg());
			}	
			break;
		case 13:
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			ApiResult2 commentResult = (ApiResult2)msg.obj;
			if(commentResult != null) {
				if(commentResult.isSuccess()) {
					// A successful post clears the box, reloads from page 1 and raises the local
					// count by one; either way the keyboard closes and the comment bar is shown.
					commentEdit.setText("");
					commentPage = 1;
					loadComments();
					itemInfo.commentNum++;
					commentNumText.setText(  itemInfo.commentNum + getResources().getString(R.string.comment));
				}
				else
					Toaster.showToast(commentResult.getMsg());
				hideInput();
				onReachTop();
			}
			break;
		case -1:
			ApiResult2 deleteResult = (ApiResult2)msg.obj;
			// Success is put as the "delete" extra into the host Activity's intent and returned
			// with RESULT_OK; the Activity finishes either way.
			if(deleteResult != null && deleteResult.isSuccess()){
				Intent intent1 = ((Activity) getContext()).getIntent();
	            intent1.putExtra("delete", deleteResult.isSuccess());
	            ((Activity)getContext()).setResult(Activity.RESULT_OK, intent1);
			}
			((Activity)getContext()).finish();
			break;
		case 11:
			// Re-enabled before the result is read; a failed follow changes nothing and shows no
			// message.
			followButton.setClickable(true);			
			ApiResult2 result = (ApiResult2)msg.obj;
			if(result != null) {
				if(result.isSuccess()) {
					itemInfo.followed = !itemInfo.followed;
					if(itemInfo.followed)
						followButton.setBackgroundResource(R.drawable.cancel);
					else
						followButton.setBackgroundResource(R.drawable.gz);
				} 				
			}
			break;
		case 1:
			if(commentListResult != null && commentListResult.isSuccess()) {
				// The page count is refreshed from every response, so onRefresh always compares against
				// the latest total.
				commentPageCount = commentListResult.totalPage;
				// Later pages are appended to the list and adapter made from page 1; page 1
				// replaces both, but only when it has comments.
				if(commentPage > 1) {
					if(commentListResult.messages != null) comments.addAll(commentListResult.messages);
					commentAdapter.notifyDataSetChanged();
					commentListView.onRefreshComplete();
				} else {
					if(commentListResult.messages != null && commentListResult.messages.size() > 0) {
						comments = commentListResult.messages;
						commentAdapter = new CommentsAdapter(this.getContext(), comments);
						((ListView)commentListView.getRefreshableView()).setAdapter(commentAdapter);
						commentLayout.setVisibility(View.VISIBLE);
						scrollView.setHasComments(true);
					}
				}
			}
			break;
		case 102:
			commentListView.onRefreshComplete();
			Toaster.showToast(R.string.no_more_comments);
			break;
		case 99:
			commentListView.onRefreshComplete();
			Toaster.showToast(R.string.networkerr);
			break;			
		}
		return false;
	}

	public void releaseImageHandlers() {
		// Null entries are skipped, and the list is cleared, so a second call releases nothing.
		for(Iterator ihs = imageHandlers.iterator();ihs.hasNext();) {
			ImageHandler ih = (ImageHandler)ihs.next();
			if(ih != null)
				ImagePool.instance().releaseImageHandler(ih);
		}
		imageHandlers.clear();
	}
	
	/**
	 * Puts back the placeholder images and the top scroll state that onReachBottom leaves, without
	 * animation.
	 */
	public void resetView() {
		imageParent.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		headImage.setImageResource(R.drawable.avatar);
		mainImage.setImageResource(R.drawable.baobei_default);
		priceText.setVisibility(View.GONE);
		sendCommentBar.setVisibility(View.GONE);
		scrollView.scrollTo(0, 0);
		commentBarVisible = false;
		scrollView.setHasScrollToTop(true);
		scrollView.setHasScrollToBottom(false);
		invalidate();
	}

	public void pauseImages() {
		if(imageGroup != null)
		{
			imageGroup.pause();
		}
	}

	public void resumeImages() {
		if(imageGroup != null)
		{
			imageGroup.resume();
		}
	}

	public void destroyImages() {
		if(imageGroup != null)
		{
			imageGroup.destroy();
			// Nulled so that later pauseImages and resumeImages calls do nothing.
			imageGroup = null;
		}
		if(commentAdapter != null) {
			commentAdapter.clearLoaders();
		}
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.item_detail_comment_numlayout:
			if(commentBarVisible)
				onReachBottom();
			else
				onReachTop();
			com.taobao.statistic.x.a(CT.Button,"宝贝_评论");
			break;
		case R.id.item_detail_love_layout:
			if(itemInfo != null) {
				// Disabled until message 10 arrives; if login is needed it is re-enabled at once
				// and the login screen opens with request code 10.
				loveLayout.setClickable(false);
				if(ShopStreetApp.loggedIn) {
					loveItem();
				} else {
					Intent i = new Intent(getContext(), LoginActivity.class);
					((Activity)getContext()).startActivityForResult(i, 10);
					loveLayout.setClickable(true);
				}
				com.taobao.statistic.x.a(CT.Button,"宝贝_喜欢");
			}
			break;
		case R.id.item_detail_goshop_layout:
		case R.id.item_detail_price:
			if(itemInfo != null) {
				Intent intent = new Intent(getContext(), ShoppingActivity.class);
				String url = itemInfo.wapLink;			
				String sid = UserSession.getSid();
				ApiRequest request = new ApiRequest();
				// The shop URL is wapLink with sid added when a session exists and ttid always
				// added.
				if(sid != null && sid.length()  > 0) {
					request.addParams("sid",sid);
				}
				request.addParams("ttid", getContext().getString(R.string.appTtid));
				intent.putExtra("URL", request.generalRequestUrl(url));
				getContext().startActivity(intent);			
			}
			break;
		case R.id.item_detail_edit_layout:
			if(itemInfo != null) {
				showEditMenu();
			}
			break;
		case R.id.item_detail_joinalbum_layout:
			if(itemInfo != null) {
				joinAlbumLayout.setClickable(false);
				if(ShopStreetApp.loggedIn) {
					showAlbumMenu();
				} else {
					Intent i = new Intent(getContext(), LoginActivity.class);
					((Activity)getContext()).startActivityForResult(i, 12);
				}
				joinAlbumLayout.setClickable(true);
				com.taobao.statistic.x.a(CT.Button,"宝贝_加入专辑");
			}
			break;
		case R.id.item_detail_headimage:
			if(itemInfo != null) {
				Intent i = new Intent(this.getContext(), UserPersonalActivity.class);
				i.putExtra("userId", Long.toString(itemInfo.uid));
				this.getContext().startActivity(i);
			}
			com.taobao.statistic.x.a(CT.Button,"宝贝_头像");
			break;
		case R.id.item_detail_gz:
			if(itemInfo != null) {
				followButton.setClickable(false);
				if(ShopStreetApp.loggedIn) {
					followUser();
				} else {
					Intent i = new Intent(this.getContext(), LoginActivity.class);
					((Activity)getContext()).startActivityForResult(i, 11);
					followButton.setClickable(true);
				}
				com.taobao.statistic.x.a(CT.Button,"宝贝_关注");
			}									
			break;
		case R.id.item_detail_desc_tv:
			// Toggles between two lines ending in an ellipsis and an expanded view of up to 100
			// lines.
			if(descText.getEllipsize() != null) {
				descText.setMaxLines(100);
				descText.setEllipsize(null);
			} else {
				descText.setMaxLines(2);
				descText.setEllipsize(TextUtils.TruncateAt.END);				
			}
			break;
		case R.id.item_detail_comment_edittext:
			if(!inputVisible)
				showInput();
			break;
		case R.id.item_detail_comment_commit:
			if(itemInfo != null) {
				// The text is trimmed, so whitespace alone counts as empty; the button is
				// clickable again right after the click is handled.
				String commentString = this.commentEdit.getText().toString().trim();				
				commitButton.setClickable(false);
				if(commentString != null && commentString.length() > 0) {
					if(ShopStreetApp.loggedIn) {
						commitComment();
					} else {
						Intent i = new Intent(this.getContext(), LoginActivity.class);
						((Activity)getContext()).startActivityForResult(i, 13);
					}
				} else {
					Toaster.showToast(R.string.notice_empty_input, Toast.LENGTH_SHORT,
							-100);
				}
				commitButton.setClickable(true);
			}
			break;
		}			
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(!inputVisible)
			showInput();
		// Position 0 is not treated as a comment and position n maps to comments[n-1], so tapping
		// position 1 replies to the first comment.
		if(position > 0 && comments != null) {
			commentEdit.setHint("回复" + ((CommentItem)comments.get(position - 1)).nick + ":");	
			replyUserId = ((CommentItem)comments.get(position - 1)).userId;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the scroll view hides an open keyboard and shows the bar; returning false
		// lets the scroll still handle the touch.
		if(inputVisible)
		{
			((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
					hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
			bottomBar.setVisibility(View.VISIBLE);
			inputVisible = false;
		}
		return false;
	}

	/**
	 * Runs on a worker thread and uses commentConnector, which bindData sets up when the item has
	 * comments; the result is left in commentListResult for message 1 to read.
	 */
	public void run() {
		if(NetWork.isNetworkAvailable(ShopStreetApp.instance)) {
			com.taobao.shopstreet.connectorhelper.CommentListRequest2 listRequest = 
					new com.taobao.shopstreet.connectorhelper.CommentListRequest2();
			listRequest.setInfoId(Long.toString(itemInfo.itemId));
			listRequest.setApp("2");
			listRequest.setPage(commentPage);
			commentConnector.setHelper(listRequest);
			commentListResult = (CommentListResult)commentConnector.send(null);
			handler.sendEmptyMessage(1);
		} else
			handler.sendEmptyMessage(99);
	}

	/**
	 * Sets plain text, not HTML, and updates the model too, so later reads of itemInfo.desc match
	 * the view.
	 */
	public void setDescText(String desc) {
		descText.setText(desc);
		itemInfo.desc = desc;
	}

	/**
	 * Rebinds every view from the new info, restarting the image loads and the comment fetch.
	 */
	public void setmItemDetailInfo(ItemDetailResponse info) {
		this.itemInfo = info;
		bindData();
	}
}
