/*
 * Shows item details in a pager of up to three ItemDetailView pages (previous, current and next)
 * around the position that the "page" and "index" extras set in the PagedListCache named by the
 * "loader" extra. run() does the network work on a ThreadPage worker. Its first pass fetches the
 * next, current and previous details and posts message 1, and a later pass fetches one neighbour,
 * chosen by useNextItem, into refreshedItem and posts message 2. handleMessage builds the page
 * list on the main thread for message 1. For message 2 it shifts the list so the viewed item sits
 * at index 1, reusing the page that drops out.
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
import android.taobao.util.SafeHandler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.shopstreet.adapter.BannerPagerAdapter;
import com.taobao.shopstreet.connectorhelper.ItemDetailRequest;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse;
import com.taobao.shopstreet.connectorhelper.TagItem;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.widget.DetailPager;
import com.taobao.shopstreet.widget.ItemDetailView;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemDetailActivity extends Activity implements Handler.Callback,
		View.OnClickListener, Runnable {

	private ApiClient requestSender;
	private Handler mainHandler;

	private DetailPager pager;
	private Button backButton;
	TextView titleView;
	private BannerPagerAdapter pagerAdapter;
	private ProgressDialog progressDialog;
	
	/**
	 * Slot in pageViews that message 2 fills with refreshedItem when three pages already exist.
	 */
	int pendingOffset;
	int currentIndex = 1;
	private int startPage;
	private int startIndex;
	
	boolean useNextItem = true;
	/**
	 * Set after asking the cache for another page and cleared after a neighbour is fetched, so
	 * loadNextPage is called at most once in between.
	 */
	private boolean retryPending = false;
	
	List pageViews;
	boolean itemsLoaded = false;
	private Handler loadHandler;
	boolean pagerReady;
	
	PagedListCache loader;
	ItemDetailResponse currentItem;
	private ItemDetailResponse previousItem;
	private ItemDetailResponse nextItem;
	private ItemDetailResponse refreshedItem;

	final synchronized void startLoadThread() {
		ThreadPage threadPage = new ThreadPage(1);
		threadPage.execute(this, 1);
		threadPage.setAutoDestory(true);
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			progressDialog.dismiss();
			// Pages are added as previous, current, next, so the current item lands at index 1
			// only when a previous item was fetched.
			if (previousItem != null) {
				ItemDetailView detailView = new ItemDetailView(this, previousItem, pager);
				pageViews.add(detailView);
			}
			if (currentItem != null) {
				titleView.setText(currentItem.title);
				ItemDetailView detailView = new ItemDetailView(this, currentItem, pager);
				pageViews.add(detailView);
			}
			if (nextItem != null) {
				ItemDetailView detailView = new ItemDetailView(this, nextItem, pager);
				pageViews.add(detailView);
			}
			pagerAdapter = new BannerPagerAdapter(pageViews);
			pager.setAdapter(pagerAdapter);
			// Page 1, index 1 is the first item and has no previous page, so the pager stays at 0;
			// any later start shows index 1.
			if(startIndex>1||startPage>1)
				pager.setCurrentItem(1);
			currentIndex = pager.getCurrentItem();
			break;
		case 2:
			
			if(refreshedItem!=null){
				if(pageViews.size() == 3){
					// reuse the page that drops out of the window for the newly loaded item
					int offset = pendingOffset;
					// offset is the slot the new item takes, and 2-offset is the page recycled for
					// it. With offset 2, page 0 is released, pages 1 and 2 move down to 0 and 1,
					// and the reused view fills 2, so the viewed item ends up at index 1.
					ItemDetailView newPage = (ItemDetailView) pageViews.get(2-offset);
					if(offset == 2){
						((ItemDetailView)pageViews.get(0)).releaseImageHandlers();
						pageViews.set(0, pageViews.get(1));
						pageViews.set(1, pageViews.get(2));
					}else if(offset == 0){
						((ItemDetailView)pageViews.get(2)).releaseImageHandlers();
						pageViews.set(2, pageViews.get(1));
						pageViews.set(1, pageViews.get(0));
					}
					
					newPage.resetView();
					newPage.setmItemDetailInfo(refreshedItem);
					pageViews.set(offset,newPage);
					// Setting the adapter again rebinds the reordered pages, and the jump to 1
					// without animation keeps the viewed item on screen.
					pager.setAdapter(pagerAdapter);
					pager.setCurrentItem(1, false);
					currentIndex = 1;
				}else{
					ItemDetailView detailView = new ItemDetailView(this, refreshedItem, pager);
					// With fewer than three pages, a next item is appended and a previous item is
					// put in front. With pages [A, B] the steps give [A, B, B], then [A, A, B],
					// then [new, A, B].
					if (useNextItem) {
						pageViews.add(detailView);
						pagerAdapter.notifyDataSetChanged();
					} else {
						pageViews.add(pageViews.get(1));
						pageViews.set(1, pageViews.get(0));
						pageViews.set(0, detailView);
						pager.setAdapter(pagerAdapter);
						pager.setCurrentItem(1,false);
					}
					currentIndex = 1;
				}
			}
			break;
		case 99:
			progressDialog.dismiss();
			Toaster.showToast(R.string.networkerr);
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code forwards the result to the page at currentIndex; only code 1 reads
		// data, for its "desc" extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:
				((ItemDetailView) pageViews.get(currentIndex)).loveItem();
				break;
			case 11:
				((ItemDetailView) pageViews.get(currentIndex)).followUser();
				break;
			case 12:
				((ItemDetailView) pageViews.get(currentIndex)).showAlbumMenu();
				break;
			case 13:
				((ItemDetailView) pageViews.get(currentIndex)).commitComment();
				break;
			case 1:
				String desc = data.getStringExtra("desc");
				if (desc != null) {
					((ItemDetailView) pageViews.get(currentIndex))
							.setDescText(desc);
				}
				break;
			}
		
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_detailpage_backbutton:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.taobao.statistic.x.a(ItemDetailActivity.class.getName(), "宝贝详情_可滑动");
		setContentView(R.layout.item_detailpage);
		pager = (DetailPager) findViewById(R.id.item_detailpage_viewpager);
		backButton = (Button) findViewById(R.id.item_detailpage_backbutton);
		titleView = (TextView) findViewById(R.id.item_detailpage_titletv);
		backButton.setOnClickListener(this);
		requestSender = new ApiClient(ShopStreetApp.instance, null, null);
		// mainHandler receives this activity's messages 1, 2 and 99, while loadHandler, with its
		// own callback, is the one passed to the cache's loadNextPage.
		mainHandler = new SafeHandler(this);
		loadHandler = new SafeHandler(new ItemDetailHandlerCallback(this));
		pageViews = new ArrayList();
		loader = PagedListCache.getInstance(this.getIntent().getStringExtra("loader"));
		startPage = this.getIntent().getIntExtra("page", 1);
		startIndex = this.getIntent().getIntExtra("index",1);
		loader.setPosition(startPage,startIndex);
		pager.setOnPageChangeListener(new ItemDetailPageListener(this));
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
		// pageViews, the handlers and the progress dialog all exist before the worker starts,
		// since run and handleMessage use them. The cache position is set earlier because run
		// reads the neighbours from it.
		startLoadThread();
		pager.setOnTouchListener(new ItemDetailTouchListener(this));
	}

	@Override
	protected void onDestroy() {
		// Each page releases its image handlers and images before the shared pool recycles
		// bitmaps.
		for(Iterator iter = pageViews.iterator();iter.hasNext();){
			ItemDetailView detailView = (ItemDetailView) iter.next();
			detailView.releaseImageHandlers();
			detailView.destroyImages();
		}
		ImagePool.instance().BitmapRecycle();
		com.taobao.statistic.x.c(ItemDetailActivity.class.getName());
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		for(Iterator iter = pageViews.iterator();iter.hasNext();){
			ItemDetailView detailView = (ItemDetailView) iter.next();
			detailView.resumeImages();
		}
		com.taobao.statistic.x.a(ItemDetailActivity.class.getName());
		super.onResume();
	}

	@Override
	protected void onStop() {
		for(Iterator iter = pageViews.iterator();iter.hasNext();){
			ItemDetailView detailView = (ItemDetailView) iter.next();
			detailView.pauseImages();
		}
		com.taobao.statistic.x.b(ItemDetailActivity.class.getName());
		super.onStop();
	}

	public void run() {
		if (NetWork.isNetworkAvailable(this)) {
			if (!itemsLoaded) {
				// Next is fetched first. If the cache has no next item, the first pass calls
				// loadNextPage once and returns without posting, leaving itemsLoaded false so a
				// later run repeats the pass. When retryPending is already set, the pass goes on
				// without a next item.
				TagItem nextItemRef = loader.peekNext();
				if (nextItemRef != null) {
					ItemDetailRequest itemDetailRequest = new ItemDetailRequest(
							nextItemRef.subtitle, nextItemRef.title, nextItemRef.albumId,
							nextItemRef.feedId);
					itemDetailRequest.setSidRequired(true);
					requestSender.setHelper(itemDetailRequest);
					nextItem = (ItemDetailResponse) requestSender.send(null);
					retryPending = false;
				}else{
					if(!retryPending){
						loader.loadNextPage(loadHandler);
						retryPending = true;
						return;
					}
				}
				TagItem currentItemRef = loader.getCurrent();
				if (currentItemRef != null) {
					ItemDetailRequest itemDetailRequest = new ItemDetailRequest(
							currentItemRef.subtitle, currentItemRef.title, currentItemRef.albumId,
							currentItemRef.feedId);
					itemDetailRequest.setSidRequired(true);
					requestSender.setHelper(itemDetailRequest);
					currentItem = (ItemDetailResponse) requestSender.send(null);
				}
				TagItem previousItemRef = loader.peekPrevious();
				if (previousItemRef != null) {
					ItemDetailRequest itemDetailRequest = new ItemDetailRequest(
							previousItemRef.subtitle, previousItemRef.title, previousItemRef.albumId,
							previousItemRef.feedId);
					itemDetailRequest.setSidRequired(true);
					requestSender.setHelper(itemDetailRequest);
					previousItem = (ItemDetailResponse) requestSender.send(null);
				}
				// Marks the first pass done even if some requests returned null; message 1 adds
				// only the non-null items.
				itemsLoaded = true;
				mainHandler.sendEmptyMessage(1);
			} else {
				TagItem detailItemRef;
				// Later passes fetch only the neighbour on the side given by useNextItem; with
				// none in the cache they request another page once and post nothing.
				if(useNextItem){
					detailItemRef = loader.peekNext();
				}else{
					detailItemRef = loader.peekPrevious();
				}
				if (detailItemRef != null) {
					ItemDetailRequest itemDetailRequest = new ItemDetailRequest(
							detailItemRef.subtitle, detailItemRef.title, detailItemRef.albumId,
							detailItemRef.feedId);
					itemDetailRequest.setSidRequired(true);
					requestSender.setHelper(itemDetailRequest);
					refreshedItem = (ItemDetailResponse) requestSender.send(null);
					mainHandler.sendEmptyMessage(2);
					retryPending = false;
				}else{
					if(!retryPending){
						loader.loadNextPage(loadHandler);
						retryPending = true;
					}
				}
			}
		} else {
			// Without network, message 99 dismisses the dialog and shows an error toast.
			mainHandler.sendEmptyMessage(99);
		}
	}

}
