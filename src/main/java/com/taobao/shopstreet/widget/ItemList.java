/*
 * Shows a paged list of items as a three-column image wall inside a pull-to-refresh scroll view.
 * Each load method resets paging state through initState, sets up the shared PagedListCache and
 * asks it for a page, passing workHandler so that results come back to handleMessage.
 * handleMessage renders a page with loadPage, which puts each image cell into the shortest column,
 * records a scroll threshold and starts an AlbumImageLoader for that page. The scroll listener
 * maps the visible position to a page index and then resumes or recycles those per-page loaders.
 * Pull down reloads from the first page and pull up appends the next one.
 */
package com.taobao.shopstreet.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.taobao.shopstreet.ItemDetailActivity;
import com.taobao.shopstreet.PagedListCache;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.TagItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 宝贝列表.
 */
public class ItemList extends RefreshScrollView implements Handler.Callback, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
	
	/**
	 * Holds one threshold per rendered page, at the same index as that page's loader in
	 * pageGroups. Both lists are appended in loadPage and emptied together, and the scroll
	 * listener relies on their indices matching.
	 */
	ArrayList<Integer> scrollPositions = new ArrayList<Integer>();
	int pendingCount;
	
	/**
	 * Keyed by this view's hashCode string. onClick passes the same key to the detail screen, and
	 * clearAll releases it.
	 */
	protected PagedListCache loader;
	/**
	 * Optional receiver. After each page it gets what 1001 with the total count in arg1, and on a
	 * server error message it gets what 2.
	 */
	private Handler callbackHandler;
	protected Handler workHandler;
	protected Context context;
	protected View allView;
	private ProgressDialog progressDialog;
	private LinearLayout leftColumn, middleColumn, rightColumn;
	protected LinearLayout listLayout;
	/**
	 * Running pixel heights of the three columns. They pick the shortest column and feed the
	 * scroll thresholds, and they are reset together with the column views.
	 */
	private int currentPage, pageSize, leftHeight, middleHeight, rightHeight;
	/**
	 * True means the next page that arrives replaces everything shown; false means it is appended.
	 */
	private boolean clearPrevious;
	
	private ArrayList<AlbumImageLoader> pageGroups = new ArrayList<AlbumImageLoader>();
	
	public ItemList(Context context) {
		super(context);
		initView(context);
		initState();
	}
	
	public ItemList(Context context, Mode mode) {
		super(context, mode);
		initView(context);
		initState();
	}
	
	public ItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initState();
	}
	
	public void setCallbackHandler(Handler handler) {
		callbackHandler = handler;
	}
	
	/**
	 * 加载对应用户的宝贝
	 * 
	 * @param userId 用户id
	 */
	public void loadByUserId(String userId) {
		// Unlike the other load methods, this one opens no progress dialog. hideLoading still
		// works afterwards because it checks the dialog's state before dismissing it.
		initState();
		// Data type 3 with sub id, category id and token is shared with loadByTag. That method
		// differs only in category id 1 and passes a tag instead of a user id.
		loader.setDataType(3);
		loader.setSubId(1);
		loader.setCatId(2);
		loader.setToken(userId);
		loader.setPageSize(pageSize);
		loader.setLoading(clearPrevious);
		loader.loadPage(currentPage, workHandler);
	}
	
	/**
	 * 通过搜索加载内容
	 * 
	 * @param category 目录
	 * @param type 类型
	 * @param keyword 关键字
	 * @param order 顺序
	 */
	public void loadSearch(String category, String type, String keyword, int order) {
		// The dialog opens before the request and is dismissed by hideLoading when message 1, 0 or
		// 2 arrives.
		showLoading();
		initState();
		loader.setCategory(category);
		loader.setType(type);
		loader.setKeyword(keyword);
		loader.setPageOrder(order);
		loader.setPageSize(pageSize);
		loader.setLoading(clearPrevious);
		loader.setDataType(1);
		loader.loadPage(currentPage, workHandler);
	}
	
	/**
	 * 加载对应标签的宝贝
	 * 
	 * @param tag 标签
	 */
	public void loadByTag(String tag) {
		showLoading();
		initState();
		loader.setDataType(3);
		loader.setSubId(1);
		loader.setCatId(1);
		loader.setToken(tag);
		loader.setPageSize(pageSize);
		loader.setLoading(clearPrevious);
		loader.loadPage(currentPage, workHandler);
	}
	
	/**
	 * 加载对应查询的商品
	 * 
	 * @param query 查询内容
	 */
	public void loadByQuery(String query) {
		showLoading();
		initState();
		loader.setDataType(4);
		loader.setPageSize(pageSize);
		loader.setCategory(query);
		loader.setLoading(clearPrevious);
		loader.loadPage(currentPage, workHandler);
	}
	
	private void initView(Context cxt) {
		context = cxt;
		// Inflated without a parent and then added as the scroll view's only child. A ScrollView
		// accepts a single direct child, so initView must run once per instance.
		View view = LayoutInflater.from(context).inflate(R.layout.item_list, null);
		listLayout = (LinearLayout) view.findViewById(R.id.item_list_layout);
		allView = view.findViewById(R.id.item_list_all);
		leftColumn = (LinearLayout) view.findViewById(R.id.item_list_left);
		middleColumn = (LinearLayout) view.findViewById(R.id.item_list_middle);
		rightColumn = (LinearLayout) view.findViewById(R.id.item_list_right);
		((ObservableScrollView) getRefreshableView()).setFadingEdgeLength(0);
		((ObservableScrollView) getRefreshableView()).addView(view);
        ((ObservableScrollView) getRefreshableView()).setOnScrollListener(new ItemListScrollListener(this));
        leftHeight = 0;
        middleHeight = 0;
        rightHeight = 0;
        setOnRefreshListener(this);
	}
	
	private void initState() {
		// Created only on the first call, so later loads keep the same cache key and the same
		// handler.
		if (loader == null) {
			loader = PagedListCache.getInstance(Integer.toString(hashCode()));
		}
		if (workHandler == null) {
			workHandler = new Handler(this);
		}
		// Every load starts again at page 1 with 20 items and replacement mode. Apart from
		// setClearPrevious, loadNextPage is the only path that switches to appending.
		currentPage = 1;
		pageSize = 20;
		clearPrevious = true;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The codes are handled as follows: 1 means a page is ready, with its number in arg1; 0 is
		// a network failure; 2 is an error whose text may be in obj; 3 means there are no further
		// items. Returning true marks every message as handled.
		switch (msg.what) {
		case 1:
			//载入了页面
			hideLoading();
			loadPage(msg.arg1);
			if (callbackHandler != null) {
				Message notMsg = callbackHandler.obtainMessage();
				notMsg.what = 1001;
				notMsg.arg1 = loader.getTotal();
				callbackHandler.sendMessage(notMsg);
			}
			break;
		case 0:
			//显示错误信息
			hideLoading();
			Toaster.showToast(getResources().getString(R.string.networkerr));
			break;
		case 2:
			//显示错误信息
			hideLoading();
			if (msg.obj != null) {
				Toaster.showToast(msg.obj.toString());
			}
			if (callbackHandler != null) {
				callbackHandler.sendEmptyMessage(2);
			}
			break;
		case 3:
			//显示无新内容
			Toaster.showToast(R.string.no_more_items);
			// Only the refresh indicator is ended here; a progress dialog that is showing stays
			// open.
			onRefreshComplete();
			break;
		default:
			break;
		}
		return true;
	}
	
	private void loadPage(int index) {
		// A null page is ignored and leaves the current view unchanged.
		ArrayList<TagItem> items = loader.getPage(index);
		if (items != null) {
			if (clearPrevious) {
				clearItems();
			}
			ArrayList<String> urlList = new ArrayList<String>();
			ArrayList<ImageView> viewList = new ArrayList<ImageView>();
			// Indices are 1-based within the page. Together with the page number stored in the
			// other tag, they identify the item for the detail screen.
			int indexInPage = 1;
			for (TagItem item : items) {
				urlList.add(buildImageUrl(item.picUrl));
				LinearLayout imageLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_image, null);
				ImageView imageView = (ImageView) imageLayout.findViewById(R.id.item_image);
				imageView.setOnClickListener(this);
				imageView.setTag(R.id.tag_page, Integer.valueOf(index));
				imageView.setTag(R.id.tag_page_index, Integer.valueOf(indexInPage));
				viewList.add(imageView);
				imageLayout.setPadding(0, 3, 0, 3);
				// Missing dimensions fall back to a square, which also keeps the division below
				// from dividing by zero.
				if (item.picWidth == 0 || item.picHeight == 0) {
					item.picHeight = 150;
					item.picWidth = 150;
				}
				// Cell height keeps the picture's aspect ratio at the column width less 2 px, then
				// adds 8 px. For example, a 202 px column and a 400x300 picture give 200 * 300 /
				// 400 + 8 = 158, with integer truncation.
				int height = (leftColumn.getWidth() - 2) * item.picHeight / item.picWidth + 8;
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, height);
				imageLayout.setLayoutParams(params);
				addToColumn(imageLayout, height);
				indexInPage++;
			}
			// Recorded after every cell is placed, so the threshold reflects the page's full
			// height.
			recordScrollPosition();
			// currentPage is the last page rendered, and loadNextPage requests the one after it.
			currentPage = index;
			AlbumImageLoader group = new AlbumImageLoader(context);
			group.imageViews = viewList;
			group.imageUrls = urlList;			
			group.execute(false);
			// Added alongside the threshold recorded above, so both lists share one index per
			// page.
			pageGroups.add(group);
		}
	}
	
	private void addToColumn(View view, int height) {
		// Picks the shortest column and prefers left, then middle, then right on ties. For
		// example, heights 300, 250 and 250 put the view in the middle column.
		if (leftHeight <= middleHeight && leftHeight <= rightHeight) {
			leftColumn.addView(view);
			leftHeight += height;
		} else if (middleHeight <= leftHeight && middleHeight <= rightHeight) {
			middleColumn.addView(view);
			middleHeight += height;
		} else if (rightHeight <= leftHeight && rightHeight <= middleHeight) {
			rightColumn.addView(view);
			rightHeight += height;
		} else {
			leftColumn.addView(view);
			leftHeight += height;
		}
	}
	
	private String buildImageUrl(String originUrl) {
		// The suffix resource is appended to the picture URL exactly as given.
		return originUrl + context.getString(R.string.image_suffix_210);
	}
	
	private void clearItems() {
		leftColumn.removeAllViews();
		middleColumn.removeAllViews();
		rightColumn.removeAllViews();
		leftHeight = 0;
		middleHeight = 0;
		rightHeight = 0;
		// loadPage sets currentPage to the arriving page right after this clear.
		currentPage = 0;
		clearGroups();
		scrollPositions.clear();
		((ObservableScrollView) getRefreshableView()).scrollTo(0, 0);
	}
	
	private void clearGroups() {
		if (pageGroups != null) {
			// Each loader is cleared and then removed through the iterator, which avoids a
			// ConcurrentModificationException.
			Iterator<AlbumImageLoader> iter = pageGroups.iterator();
			while (iter.hasNext()) {
				AlbumImageLoader group = iter.next();
				group.clear();
				iter.remove();
			}
		}
	}

	/**
	 * 释放该组件所占资源
	 */
	public void clearAll() {
		// Unlike clearItems, this leaves column heights and scroll position untouched and releases
		// the cache entry under the key used in initState.
		leftColumn.removeAllViews();
		middleColumn.removeAllViews();
		rightColumn.removeAllViews();
		clearGroups();
		scrollPositions.clear();
		loader.release(Integer.toString(hashCode()));
	}

	
	/**
	 * 加载下一页内容
	 */
	public void loadNextPage() {
		// Stays false until the next initState, so later pages keep appending.
		clearPrevious = false;
		loader.setLoading(clearPrevious);
		loader.loadPage(currentPage + 1, workHandler);
	}
	
	/**
	 * 重新加载当前页内容
	 */
	public void reloadCurrentPage() {
		// initState resets currentPage to 1 and clearPrevious to true, so this fetches the first
		// page again and replaces the list.
		initState();
		loader.setLoading(clearPrevious);
		loader.loadPage(currentPage, workHandler);
	}

	
	private void recordScrollPosition() {
		// The threshold is the tallest column's height minus the viewport height, plus 100. For
		// example, heights 3000, 2800 and 2900 with an 800 px viewport give 2300.
		int lm = (leftHeight > middleHeight) ? leftHeight : middleHeight;
		int lmr = (lm > rightHeight) ? lm : rightHeight;
		int position = lmr - getRefreshableView().getHeight() + 100;
		scrollPositions.add(position);
	}
	
	/**
	 * 隐藏进度条
	 */
	private void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Runs on every result, so a pull gesture ends even when no dialog was shown.
		onRefreshComplete();
	}
	
	/**
	 * 显示进度条.
	 */
	protected void showLoading() {
		// Each call creates a new dialog and replaces the stored reference.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.show();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		reloadCurrentPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadNextPage();
	}
	
	private void startGroup(int index) {
		// Indexes outside the list are ignored; only a loader that is not idle is recycled.
		if (index >= 0 && index < pageGroups.size()) {
			AlbumImageLoader group = pageGroups.get(index);
			if (!group.idle) {
				group.recycle(true);
			}
		} 
	}
	
	private void setGroupState(int index,boolean immediate) {
		if (index >= 0 && index < pageGroups.size()) {
			AlbumImageLoader group = pageGroups.get(index);
			// Only idle loaders are resumed, so repeated scroll events leave one that is already
			// running alone.
			if (group.idle) {
				group.resume(immediate);
			}
		} 
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ItemDetailActivity.class);
		intent.putExtra("page", ((Integer) v.getTag(R.id.tag_page)).intValue());
		intent.putExtra("index", ((Integer) v.getTag(R.id.tag_page_index)).intValue());
		intent.putExtra("loader", Integer.toString(hashCode()));
		((Activity) context).startActivityForResult(intent, 124);
	}
	
	public void setClearPrevious(boolean clear) {
		// Every load method and reloadCurrentPage reset this to true through initState, and
		// loadNextPage sets it to false. A value set here therefore lasts only until one of those
		// runs.
		clearPrevious = clear;
	}

	/** 
	 * ScrollView’s OnScroll listener.
	 */
	static class ItemListScrollListener implements ObservableScrollView.OnScrollListener {
		private ItemList list;
		
		@Override
		public void onScroll(ObservableScrollView sv) {
			// This is the bottom edge of the viewport in content coordinates, which is compared
			// against each page's threshold.
			int scrollY = Math.round(sv.getScrollY() + sv.getHeight());
			int itemsCount = list.scrollPositions.size();
			if (itemsCount <= 1) {
				// With at most one page, only the first loader is resumed. The range check makes
				// this do nothing before any page is loaded.
				list.setGroupState(0, true);
			} else {
				/*
				 * search for current group, and start/stop all groups according to
				 * screen size. Group in the center is set running with highest 
				 * priority, then its two adjacent groups. 
				 */
				int centerIndex = 0;
				// Walks the thresholds in order and stops at the first one not yet reached. For
				// example, thresholds 200, 2300 and 4400 with a bottom edge of 3000 give
				// centerIndex 1.
				for (int i = 0; i < itemsCount; i++) {
					if (scrollY >= list.scrollPositions.get(i)) {
						centerIndex = i;
					} else {
						break;
					}
				}
				// At either end, only the edge page and its single neighbour are resumed.
				if (centerIndex == 0) {
					list.setGroupState(0, false);
					list.setGroupState(1, false);
				} else if (centerIndex == itemsCount - 1) {
					list.setGroupState(centerIndex - 1, false);
					list.setGroupState(centerIndex, false);
				} else {
					list.setGroupState(centerIndex - 1, true);
					list.setGroupState(centerIndex, false);
					list.setGroupState(centerIndex + 1, true);
				}
				// Loaders more than one page from the center are recycled. With centerIndex 1 out
				// of five pages, pages 3 and 4 are recycled.
				for (int j = 0; j < itemsCount; j++) {
					if (Math.abs(j - centerIndex) > 1) {
						list.startGroup(j);
					}
				}
			}
		}

		@Override
		public void onScrollChanged(int dx, int dy) {
		}
		
		ItemListScrollListener(ItemList list) {
			this.list = list;
		}
		
	}

}
