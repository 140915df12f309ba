/*
 * Shows albums as rows in a vertical LinearLayout inside the pull-to-refresh ObservableScrollView.
 * Requests go to a ListDataCache keyed by this view's hash code, which answers on workHandler.
 * handleMessage then calls showPage, which appends one page of rows (clearing the old rows first
 * after a refresh) and starts one AlbumImageLoader for that page's pictures. offsets and
 * pageLoaders grow together, one entry per shown page. They, currentIndex and addToQueue are
 * package-private, and AlbumScrollListener is handed this view. A tapped row passes the cache key,
 * its page and its index to AlbumDetailActivity.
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.taobao.shopstreet.AlbumDetailActivity;
import com.taobao.shopstreet.ListDataCache;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.Album;
import com.taobao.shopstreet.connectorhelper.TagItem;

import java.util.ArrayList;

/**
 * 专辑列表: one row per album (title, item count, its first pictures), a page at a time from a
 * ListDataCache; pull down reloads, pull up loads the next page, a tap opens the album.
 */
public class AlbumList extends RefreshScrollView implements Handler.Callback, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	/**
	 * Only load sets the page size; loadByUserId leaves whatever the cache already has.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * A row shows at most this many pictures, each a square of a quarter of the row's inner width.
	 */
	private static final int IMAGES_PER_ROW = 4;

	/** Per loaded page, in page order: the scroll position of the page's first row. */
	ArrayList<Integer> offsets = new ArrayList<Integer>();
	/** How many pages start at or above the scroll position (AlbumScrollListener). */
	int currentIndex;

	private ListDataCache loader;
	private Handler callbackHandler;
	private Handler workHandler;
	private Context context;
	private LinearLayout listLayout;
	private ProgressDialog progressDialog;
	/**
	 * The page of the last rows shown; loadNextPage asks for the one after it.
	 */
	private int currentPage;
	/**
	 * Sum of the measured heights of the rows added since the last clearRows, i.e. where the next
	 * page's first row will start.
	 */
	private int listHeight;
	/**
	 * Set by refresh and loadNextPage, and read later in showPage when that request's answer
	 * arrives.
	 */
	private boolean clearPrevious;
	/** Parallel to offsets: the image loader of each page. */
	private ArrayList<AlbumImageLoader> pageLoaders = new ArrayList<AlbumImageLoader>();

	public AlbumList(Context context) {
		super(context);
		initView(context);
	}

	public AlbumList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context cxt) {
		context = cxt;
		listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		ObservableScrollView scrollView = (ObservableScrollView) getRefreshableView();
		scrollView.setFadingEdgeLength(0);
		scrollView.addView(listLayout);
		scrollView.setScrollCallback(new AlbumScrollListener(this));
		setOnRefreshListener(this);
		// Using the hash code as the cache key gives each list its own cache entry; clearAll
		// releases it and onClick passes it on under the same string.
		loader = ListDataCache.getInstance(Integer.toString(hashCode()));
		// Handler(Callback) uses the creating thread's looper, so the cache's answers reach
		// handleMessage on that thread.
		workHandler = new Handler(this);
	}

	public void setCallbackHandler(Handler handler) {
		callbackHandler = handler;
	}

	/**
	 * 加载用户创建的专辑
	 */
	public void loadByUserId(String userId) {
		loader.setSourceType(2);
		// the album list request's type 2: albums the user made
		loader.setUserId(2);
		loader.setKeyword(userId);
		refresh();
	}

	/**
	 * 加载专辑分类下的专辑
	 */
	public void loadAlbums(String groupId, String order) {
		// Only this entry point puts up the progress dialog; pulls and loadByUserId rely on the
		// pull-to-refresh indicator.
		showLoading();
		load(groupId, order);
	}

	/**
	 * Albums found by category id and order (either may be null).
	 */
	public void load(String tagId, String order) {
		loader.setSourceType(1);
		loader.setItemId(tagId);
		loader.setSessionKey(order);
		loader.setPageSize(PAGE_SIZE);
		refresh();
	}

	/**
	 * 重新加载第一页
	 */
	public void refresh() {
		// With clearPrevious set, the first page's answer replaces the rows instead of being added
		// below them.
		clearPrevious = true;
		loader.setAllLoaded(true);
		loader.requestPage(1, workHandler);
	}

	private void loadNextPage() {
		// The next page is appended under the rows already shown.
		clearPrevious = false;
		loader.setAllLoaded(false);
		loader.requestPage(currentPage + 1, workHandler);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadNextPage();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 of a what-1 message is the page the cache has ready; every case but 3 goes through
		// hideLoading, which also ends the pull animation.
		switch (msg.what) {
		case 1:
			hideLoading();
			showPage(msg.arg1);
			if (callbackHandler != null) {
				Message notMsg = callbackHandler.obtainMessage();
				notMsg.what = 1002;
				// The owner learns the total page count after every page shown, with what set to
				// 1002.
				notMsg.arg1 = loader.getTotalPages();
				callbackHandler.sendMessage(notMsg);
			}
			break;
		case 0:
			hideLoading();
			Toaster.showToast(getResources().getString(R.string.networkerr));
			break;
		case 2:
			hideLoading();
			break;
		case 3:
			// After the last page the pull animation is still ended here, since hideLoading is not
			// called.
			Toaster.showToast(R.string.no_more_items);
			onRefreshComplete();
			break;
		}
		return true;
	}

	private void showPage(int page) {
		ArrayList albums = loader.getPage(page);
		// A page missing from the cache leaves the rows, currentPage and offsets untouched.
		if (albums == null) {
			return;
		}
		if (clearPrevious) {
			clearRows();
		}
		// Before the first layout getWidth() is 0, so the screen width stands in; e.g. 720 px with
		// 16 px padding on each side gives (720 - 32) / 4 = 172 px pictures.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<ImageView> views = new ArrayList<ImageView>();
		// Added before the rows are counted, so each entry is the Y of its page's first row; e.g.
		// after pages 1500 px and 1400 px tall, the third page's entry is 2900.
		offsets.add(listHeight);
		for (int i = 0; i < albums.size(); i++) {
			Album album = (Album) albums.get(i);
			View row = LayoutInflater.from(context).inflate(R.layout.album_list_item, null);
			((TextView) row.findViewById(R.id.album_list_item_title)).setText(album.title);
			((TextView) row.findViewById(R.id.album_list_item_count)).setText("宝贝数量(" + album.itemNum + ")");
			LinearLayout images = (LinearLayout) row.findViewById(R.id.album_list_item_images);
			int size = (width - row.getPaddingLeft() - row.getPaddingRight()) / IMAGES_PER_ROW;
			// A row takes the album's first pictures up to four; a null or short images list gives
			// fewer or no squares.
			for (int j = 0; album.images != null && j < album.images.size() && j < IMAGES_PER_ROW; j++) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				images.addView(image, new LinearLayout.LayoutParams(size, size));
				// urls and views are filled in step, so the n-th URL belongs to the n-th ImageView
				// of the page.
				urls.add(((TagItem) album.images.get(j)).picUrl + context.getString(R.string.image_suffix_210));
				views.add(image);
			}
			// onClick reads these two tags back to tell which cached album was tapped.
			row.setTag(R.id.tag_page, Integer.valueOf(page));
			row.setTag(R.id.tag_page_index, Integer.valueOf(i));
			row.setOnClickListener(this);
			// The row is measured by hand at the list's width with unlimited height, so its height
			// is known now, before any layout pass, to keep listHeight and the next page's offset
			// right.
			row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			listHeight += row.getMeasuredHeight();
			listLayout.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Only set once a page is shown, so a failed next-page request is asked for again by the
		// next pull.
		currentPage = page;
		AlbumImageLoader pageLoader = new AlbumImageLoader(context);
		pageLoader.imageViews = views;
		pageLoader.imageUrls = urls;
		pageLoader.execute(false);
		// Added last so pageLoaders stays index-aligned with offsets; both get one entry per shown
		// page.
		pageLoaders.add(pageLoader);
	}

	/**
	 * Loads the images of the page at the index again if they were recycled, and recycles those
	 * of pages more than two pages away from currentIndex.
	 */
	void addToQueue(int index, boolean reverse) {
		for (int i = 0; i < pageLoaders.size(); i++) {
			AlbumImageLoader pageLoader = pageLoaders.get(i);
			// Example: with currentIndex 5, loaders of pages 0 to 2 and 8 onwards are recycled if
			// they still hold pictures; pages 3 to 7 keep theirs.
			if (Math.abs(i - currentIndex) > 2 && !pageLoader.idle) {
				pageLoader.recycle(true);
			}
		}
		// An index outside the shown pages is ignored, and a loader that is not idle is already
		// loading or holding its pictures.
		if (index >= 0 && index < pageLoaders.size() && pageLoaders.get(index).idle) {
			pageLoaders.get(index).resume(reverse);
		}
	}

	/**
	 * Resets all per-page state together (rows, loaders, offsets, height, currentIndex), so the
	 * next showPage starts its offsets at 0 again.
	 */
	private void clearRows() {
		listLayout.removeAllViews();
		for (AlbumImageLoader pageLoader : pageLoaders) {
			pageLoader.clear();
		}
		pageLoaders.clear();
		offsets.clear();
		listHeight = 0;
		currentIndex = 0;
		// Back to the top, since the old scroll position has no rows under it any more.
		getRefreshableView().scrollTo(0, 0);
	}

	/**
	 * 释放图片: the pictures are loaded again as their pages scroll into view.
	 */
	public void release() {
		// The loaders stay in pageLoaders, so addToQueue can still resume them page by page.
		for (AlbumImageLoader pageLoader : pageLoaders) {
			pageLoader.recycle(true);
		}
	}

	/**
	 * 释放该组件所占资源
	 */
	public void clearAll() {
		// After the cache entry is released, AlbumDetailActivity can no longer be opened from rows
		// of this list with the same key.
		clearRows();
		loader.release(Integer.toString(hashCode()));
	}

	private void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Also ends the pull animation, so every answered request clears both kinds of loading
		// indicator.
		onRefreshComplete();
	}

	private void showLoading() {
		// A new dialog on every call; hideLoading dismisses only the most recent one.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The extras are the cache key and the row's tags, which together name one album in the
		// cached pages.
		Intent intent = new Intent(context, AlbumDetailActivity.class);
		intent.putExtra("loader", Integer.toString(hashCode()));
		intent.putExtra("page", ((Integer) v.getTag(R.id.tag_page)).intValue());
		intent.putExtra("index", ((Integer) v.getTag(R.id.tag_page_index)).intValue());
		((Activity) context).startActivityForResult(intent, 123);
	}
}
