/*
 * Shows a swipeable detail view for the items of a list held by a named PagedListCache, keeping at
 * most three pages: previous, current and next. onCreate points the cache at the page and index
 * from the intent, shows a progress dialog and starts run() on a ThreadPage. run() fetches item
 * details over ApiClient in the background and posts message 1 on the first pass or 2 on later
 * passes to handler; handleMessage then builds or recycles ItemWidgets on the main thread. The buy
 * and add buttons act on buyItem, and adding while logged out goes through LoginActivity and
 * onActivityResult first.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.taobao.connector.ApiRequest;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.View;
import android.widget.Button;

import com.taobao.shopstreet.adapter.AlbumPagerAdapter;
import com.taobao.shopstreet.connectorhelper.ItemDetailConnectorHelper;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse2;
import com.taobao.shopstreet.connectorhelper.ItemDetailResult;
import com.taobao.shopstreet.connectorhelper.TagItem;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.widget.ItemWidget;
import com.taobao.statistic.CT;
import com.taobao.statistic.x;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailActivityFor1212 extends Activity implements Handler.Callback, View.OnClickListener, Runnable {
	private Button backButton;
	private Button buyButton;
	private Button addToMyButton;
	private ViewPager viewPager;
	Handler handler;
	private Handler loaderHandler;
	private AlbumPagerAdapter pagerAdapter;
	private ProgressDialog progressDialog;
	private ThreadPage threadPage;

	/**
	 * Detail of the item after the cache position (peekNext), shown as the last pager page.
	 */
	private ItemDetailResult currentItem;
	/**
	 * Detail of the item at the cache position (getCurrent); the buy and add-to-list buttons act
	 * only on this one.
	 */
	ItemDetailResult buyItem;
	/**
	 * Detail of the item before the cache position (peekPrevious), shown as the first pager page.
	 */
	private ItemDetailResult secondItem;

	/**
	 * Neighbour fetched by a later run() pass; handleMessage case 2 puts it into a widget.
	 */
	private ItemDetailResult refreshedItem;

	List widgets;

	int currentPosition = 1;

	ApiClient requester;

	private int index;
	private int page;
	private String tagId;

	PagedListCache loader;

	/**
	 * True after run() has asked the cache for another page because a needed neighbour was
	 * missing, so that the same request is not made again until a neighbour is found.
	 */
	private boolean retryPending = false;
	boolean itemsReady;
	boolean dataLoaded = false;
	/**
	 * Picks which neighbour a later run() pass fetches: true for the next item (appended at the
	 * end), false for the previous item (put in front). This class never assigns it.
	 */
	boolean useFirstSource = true;

	/**
	 * Pager position used by handleMessage case 2 to choose which widget to recycle; this class
	 * never assigns it.
	 */
	int pageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		x.a(ItemDetailActivityFor1212.class.getName(), "1212宝贝详情_可滑动");
		setContentView(R.layout.item_detail_for1212);

		backButton = (Button) findViewById(R.id.detail_for1212_back);
		buyButton = (Button) findViewById(R.id.detail_for1212_buy);
		addToMyButton = (Button) findViewById(R.id.detail_for1212_addtomy);
		viewPager = (ViewPager) findViewById(R.id.detail_for1212_viewpager);

		backButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		addToMyButton.setOnClickListener(this);

		requester = new ApiClient(ShopStreetApp.instance, null, null);

		handler = new Handler(this);
		loaderHandler = new Handler(new ItemDetailFor1212HandlerCallback(this));

		widgets = new ArrayList();

		// The cache is shared by name with the list screen that opened this one; setPosition must
		// run before loadItems because run() reads neighbours relative to that position.
		loader = PagedListCache.getInstance(getIntent().getStringExtra("loader"));
		page = getIntent().getIntExtra("page", 1);
		index = getIntent().getIntExtra("index", 1);
		tagId = getIntent().getStringExtra("tagId");
		loader.setPosition(page, index);

		viewPager.setOnPageChangeListener(new ItemDetailFor1212PageListener(this));

		progressDialog = new ProgressDialog(ItemDetailActivityFor1212.this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
		loadItems();

		viewPager.setOnTouchListener(new ItemDetailFor1212TouchListener(this));
	}

	/**
	 * Reuses one single-thread ThreadPage for every pass of run(); synchronized so two callers
	 * cannot each create one.
	 */
	final synchronized void loadItems() {
		if (threadPage == null) {
			threadPage = new ThreadPage(1);
		}
		threadPage.execute(this, 1);
		threadPage.setAutoDestory(true);
	}

	@Override
	protected void onResume() {
		x.a(ItemDetailActivityFor1212.class.getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		x.b(ItemDetailActivityFor1212.class.getName());
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			// Request 1212 is the login started by the add button; LoginActivity.finishWithResult
			// sets RESULT_OK, so a completed login resumes the add request.
			case 1212:
				requestAddToMy();
				break;
			}
		}
	}

	/**
	 * 在后台提交加入我的1212请求
	 */
	private void requestAddToMy() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(ItemDetailActivityFor1212.this);
		}
		progressDialog.show();

		ThreadPage threadPage = new ThreadPage(1);
		threadPage.setAutoDestory(true);
		threadPage.execute(new ItemDetailLoadTask2(this), 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		// First load: widgets are added in pager order previous, current, next, and a null detail
		// is simply skipped.
		case 1:
			progressDialog.dismiss();
			if (secondItem != null) {
				ItemWidget item = new ItemWidget(this, secondItem);
				widgets.add(item);
			}
			if (buyItem != null) {
				ItemWidget item = new ItemWidget(this, buyItem);
				widgets.add(item);
			}
			if (currentItem != null) {
				final ItemWidget item = new ItemWidget(this, currentItem);
				widgets.add(item);
			}
			pagerAdapter = new AlbumPagerAdapter(widgets);
			viewPager.setAdapter(pagerAdapter);
			// Past the first item a previous page exists, so the current item is page 1; on page
			// 1, index 1 there is no previous and the current item is page 0.
			if (index > 1 || page > 1) {
				viewPager.setCurrentItem(1);
			}
			currentPosition = viewPager.getCurrentItem();
			break;
		case 2:
			if (refreshedItem != null) {
				// With three pages the one furthest from pageIndex is reused. For [A,B,C] and
				// pageIndex 2: A is released, the list becomes [B,C,C], then [B,C,A'] with A'
				// showing refreshedItem, and the pager jumps to 1, which is C.
				if (widgets.size() == 3) {
					if (pageIndex == 1) {
						break;
					}
					// 2 - pageIndex is 0 when pageIndex is 2 and 2 when pageIndex is 0.
					final ItemWidget frameWidget = (ItemWidget) widgets.get(2 - pageIndex);
					frameWidget.releaseImage();

					if (pageIndex == 2) {
						widgets.set(0, widgets.get(1));
						widgets.set(1, widgets.get(2));
					}
					else if (pageIndex == 0) {
						widgets.set(2, widgets.get(1));
						widgets.set(1, widgets.get(0));
					}

					frameWidget.resetView();
					frameWidget.setItemInfo(refreshedItem);
					widgets.set(pageIndex, frameWidget);
					viewPager.setAdapter(pagerAdapter);
					// Resetting the adapter and jumping to 1 without animation keeps the item the
					// user swiped to on screen while its new neighbour fills the far side.
					viewPager.setCurrentItem(1, false);
					currentPosition = 1;
				}
				else {
					final ItemWidget widget = new ItemWidget(this, refreshedItem);
					if (useFirstSource) {
						widgets.add(widget);
						pagerAdapter.notifyDataSetChanged();
					}
					else {
						// With two pages [X,Y] these steps give [X,Y,Y], then [X,X,Y], then
						// [W,X,Y]; the new previous item takes page 0 and X stays on page 1.
						widgets.add(widgets.get(1));
						widgets.set(1, widgets.get(0));
						widgets.set(0, widget);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(1, false);
					}
					currentPosition = 1;
				}
			}
			break;
		case 99:
			progressDialog.dismiss();
			Toaster.showToast(R.string.networkerr);
			break;
		case 1212:
			progressDialog.dismiss();
			addToMyButton.setClickable(true);
			ItemDetailResponse2 response = (ItemDetailResponse2) msg.obj;
			if (response != null && response.isSuccess()) {
				Toaster.showToast(response.message);
				// Sets the flag only when it is not already set, so a repeated add does not commit
				// again.
				if (!Prefs.getInstance().getBoolean("refresh_wish_list", false)) {
					Prefs.getInstance().putBooleanAndCommit("refresh_wish_list", true);
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.detail_for1212_back:
			finish();
			break;
		case R.id.detail_for1212_buy:
			// Ignores the tap until the current item's detail has loaded successfully.
			if (null != buyItem && buyItem.isSuccess()) {
				buyButton.setClickable(false);
				Intent intent = new Intent(this, BuyActivity.class);
				String url = buyItem.wapLink;
				String sid = UserSession.getSid();
				ApiRequest request = new ApiRequest();
				if (sid != null && sid.length() > 0) {
					request.addParams("sid", sid);
				}
				request.addParams("ttid", getString(R.string.appTtid));
				// The purchase URL is the item's wap link plus a sid parameter when a session id
				// exists and the app's ttid, built by ApiRequest.
				intent.putExtra("URL", request.generalRequestUrl(url));
				startActivity(intent);
				buyButton.setClickable(true);
				x.a(CT.Button, "1212宝贝_购买");
			}
			break;
		case R.id.detail_for1212_addtomy:
			if (buyItem != null && buyItem.isSuccess()) {
				addToMyButton.setClickable(false);
				if (ShopStreetApp.loggedIn) {
					requestAddToMy();
				}
				else {
	                Intent loginIntent = new Intent(this, LoginActivity.class);
					startActivityForResult(loginIntent, 1212);
					addToMyButton.setClickable(true);
				}
				x.a(CT.Button, "1212宝贝_加入我的1212");
			}
		}
	}

	@Override
	protected void onDestroy() {
		x.c(ItemDetailActivityFor1212.class.getName());
		// Drops queued messages so a background pass that finishes after destruction does not
		// update views that are gone.
		handler.removeCallbacksAndMessages(null);
		progressDialog.dismiss();
		for (ItemWidget w : (List<ItemWidget>) widgets) {
			w.releaseImage();
		}
		super.onDestroy();
	}

	@Override
	public void run() {
		if (NetWork.isNetworkAvailable(ItemDetailActivityFor1212.this)) {
			if (!dataLoaded) {
				TagItem item = loader.peekNext();

				// Only a successful peek clears retryPending; if no next item exists yet, the
				// first miss requests the next page and ends this pass without posting anything.
				if (item != null) {
					ItemDetailConnectorHelper helper = new ItemDetailConnectorHelper();
					helper.setItemId(item.itemId);
					helper.setTagId(tagId);
					requester.setHelper(helper);
					currentItem = (ItemDetailResult) requester.send(null);

					retryPending = false;
				}
				else {
					// On a second miss the pass goes on without a next item, so message 1 is still
					// sent with currentItem left as it was.
					if (!retryPending) {
						loader.loadNextPage(loaderHandler);
						retryPending = true;
						return;
					}
				}

				item = loader.getCurrent();
				if (item != null) {
					ItemDetailConnectorHelper helper = new ItemDetailConnectorHelper();
					helper.setItemId(item.itemId);
					helper.setTagId(tagId);
					requester.setHelper(helper);
					buyItem = (ItemDetailResult) requester.send(null);
				}

				item = loader.peekPrevious();

				if (item != null) {
					ItemDetailConnectorHelper helper = new ItemDetailConnectorHelper();
					helper.setItemId(item.itemId);
					helper.setTagId(tagId);
					requester.setHelper(helper);
					secondItem = (ItemDetailResult) requester.send(null);
				}
				// Set before posting 1 so every later pass takes the single-neighbour branch.
				dataLoaded = true;
				handler.sendEmptyMessage(1);
			}
			else {
				TagItem item = null;
				if (useFirstSource) {
					item = loader.peekNext();
				}
				else {
					item = loader.peekPrevious();
				}
				// A missing neighbour here asks for the next page once, whichever direction
				// useFirstSource chose.
				if (item != null) {
					ItemDetailConnectorHelper helper = new ItemDetailConnectorHelper();
					helper.setItemId(item.itemId);
					helper.setTagId(tagId);
					requester.setHelper(helper);
					refreshedItem = (ItemDetailResult) requester.send(null);
					handler.sendEmptyMessage(2);
					retryPending = false;
				}
				else {
					if (!retryPending) {
						loader.loadNextPage(loaderHandler);
						retryPending = true;
					}
				}
			}
		}
		else {
			// Any pass without network posts 99, which only dismisses the dialog and shows an
			// error toast.
			handler.sendEmptyMessage(99);
		}
	}

}
