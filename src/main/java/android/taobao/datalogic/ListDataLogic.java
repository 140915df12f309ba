/*
 * Keeps a sliding window of fetched pages for a list view and flattens their items into one list
 * that the adapter is given. nextPage, prePage and refresh bump generation and start a
 * PageFetchTask on a worker thread. That task asks the ParameterBuilder for the request, reads the
 * page from the DataCache and posts it to the main-looper handler. handleMessage drops replies
 * with a stale generation, then appends, prepends or replaces pages, moves the builder's page
 * bounds and informs the StateListener. When the window is full, the page at the far end leaves
 * memory; the fetch task hands it to putCacheData before replying.
 */
package android.taobao.datalogic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.threadpool2.SingleTask;
import android.taobao.util.NotMainThreadException;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;

import java.util.ArrayList;

public class ListDataLogic implements Handler.Callback {

	public static final int PAGE_NEXT = 0;
	public static final int PAGE_PRE = 1;
	/**
	 * Direction codes travel in Message.arg2. Any value other than PAGE_NEXT or PAGE_PRE, such as
	 * PAGE_ORIGIN, is handled as a full reload from the first page.
	 */
	public static final int PAGE_ORIGIN=3;
	
	private final int initialState=1;

	/**
	 * Flat list of the items of every page in pages, in display order. The adapter is given this
	 * list, so each change is followed by notifyDataSetChanged.
	 */
	private ArrayList items;
	/**
	 * Pages currently held in memory, oldest first; a page is only added once the size is below
	 * pageCapacity.
	 */
	ArrayList pages;
	ParameterBuilder paramBuilder;
	/**
	 * False from the moment a fetch starts until its reply is handled; nextPage and prePage start
	 * nothing while it is false.
	 */
	private boolean idle = true;
	private boolean finished = false;
	/**
	 * False once pages before the first loaded one exist; prePage only fetches while it is false.
	 */
	private boolean reachBeginning = true;
	DataCache dataCache;
	private StateListener stateListener;
	/**
	 * Request counter. Each fetch takes the incremented value as its id and clear() bumps it, so a
	 * reply carrying any other id is ignored.
	 */
	int generation=0;
	SafeHandler handler;
	private ImageBinder imageBinder;
	private ListBaseAdapter adapter;
	/**
	 * Items dropped from the front of the window. It grows when a next-page load evicts the first
	 * page and shrinks as pages are prepended again, never below zero.
	 */
	private int preCacheItemNum;
	/**
	 * Maximum number of pages kept in memory.
	 */
	int pageCapacity=50;

	public ListDataLogic(ListBaseAdapter adapter, DataCache datacache,
			ParameterBuilder pagebuilder, ImageBinder imageBinder) {
		this.paramBuilder = pagebuilder;
		this.adapter = adapter;
		this.dataCache = datacache;
		this.imageBinder = imageBinder;
		this.items = new ArrayList();
		// Replies are delivered on the main thread, which is where items and the adapter are
		// changed.
		handler=new SafeHandler(Looper.getMainLooper(), this);
		pages = new ArrayList();
		if (adapter != null) {
			adapter.setDataList(items);
			adapter.setImgBinder(imageBinder);
		}
		preCacheItemNum = 0;
	}

	/**
	 * 常规的三种翻页动作入口
	 * @param adapter
	 * @param datacache
	 * @param pagemode
	 * @param imageBinder
	 */
	public ListDataLogic(ListBaseAdapter adapter, DataCache datacache,
			int pagemode, ImageBinder imageBinder) {
		this(adapter, datacache, (ParameterBuilder) null, imageBinder);
		// pagemode picks the builder; any value other than the three PAGEMODE constants leaves
		// paramBuilder null.
		if (ParameterBuilder.PAGEMODE_INDEX == pagemode)
			this.paramBuilder = new IndexParamBuilder();
		else if (ParameterBuilder.PAGEMODE_NUM == pagemode)
			this.paramBuilder = new PageParamBuilder();
		else if (ParameterBuilder.PAGEMODE_IDNUM == pagemode)
			this.paramBuilder = new IdPageParamBuilder();
	}

	public void addMemItem(int position, ListItem item) {
		// An out-of-range position is caught and printed, leaving the list unchanged.
		try {
			items.add(position, item);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void clear() {
		// Must run on the main thread, the same one that applies replies; any other thread gets
		// NotMainThreadException.
		if (Thread.currentThread().getId() != Looper.getMainLooper()
				.getThread().getId()) {
			throw new NotMainThreadException();
		}
		preCacheItemNum = 0;
		finished = false;
		reachBeginning = true;
		idle = true;
		// Bumping generation makes handleMessage ignore any reply still in flight from before the
		// clear.
		generation++;
		items.clear();
		pages.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (imageBinder != null) {
			imageBinder.recycle();
		}
		paramBuilder.clearState();
		dataCache.clearCache();

	}

	public void destroy() {
		// Starts with clear(), so destroy must also be called on the main thread.
		clear();
		if (adapter != null) {
			adapter.destroy();
		}
		if (imageBinder != null) {
			imageBinder.recycle();
			imageBinder.destroy();
			// Nulled so the image methods below do nothing after destroy.
			imageBinder = null;
		}
	}

	public void flushImg2Cache() {
		if (imageBinder != null) {
			imageBinder.flushImg2Cache();
		}
	}

	public ListBaseAdapter getAdapter() {
		return adapter;
	}

	public ListItem getItem(int position) {
		ListItem dataObject = null;
		// Returns null instead of throwing when position is out of range.
		try {
			dataObject = (ListItem) items.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}

	public int getMemItemCount() {
		return items.size();
	}

	public int getPageSize() {
		return paramBuilder.getPageSize();
	}

	public ParameterBuilder getParameterBuilder() {
		return this.paramBuilder;
	}

	public int getPreCacheItemNum() {
		return preCacheItemNum;
	}

	public StateListener getStateListener() {
		return this.stateListener;
	}

	public int getTotalNum() {
		return this.paramBuilder.getTotalNum();
	}

	/**
	 * Holds the same lock the fetch task takes to read generation and pages. Returns true after an
	 * empty reply or after re-sending the message following an eviction, and false in the other
	 * cases.
	 */
	public synchronized boolean handleMessage(Message msg) {
		switch(msg.what){
		case 1:
		// arg1 carries the request's generation; replies from a superseded request are dropped
		// here.
		if(msg.arg1!=generation)
		  return false;
		PageDataObject pageDataObject = (PageDataObject) msg.obj;
		// The fetch task sends a null page when no parameter was built or the cache returned
		// nothing, and that is reported as LOAD_TIMEOUT. A page whose data is null reports its own
		// errorCode and errStr, unless totalnum is 0.
		if (pageDataObject == null || pageDataObject.data == null) {
			this.idle = true;
			if(pageDataObject!=null&&pageDataObject.totalnum==0)//没有数据时按加载完成处理
			{
				if(stateListener!=null)
				{
					stateListener.dataReceived();
					stateListener.loadFinish();
				}
		    }
			else{
			   if(stateListener!=null)
			   {
				if(pageDataObject==null){
					stateListener.error(StateListener.LOAD_TIMEOUT, "timeout");	
				}else{
				  stateListener.error(pageDataObject.errorCode,
						pageDataObject.errStr);
				}
			   }
			}
			return true;
		}
		if (msg.arg2 == PAGE_NEXT) {
			// dealedTime is non-zero only when this message was re-sent below after an eviction.
			// The builder already counted the page on that pass, so putLstPage is not called
			// twice.
			if (pageDataObject.dealedTime != 0
					|| paramBuilder.putLstPage(pageDataObject)) {
				// When the window is full, the oldest page is dropped first and this message is
				// re-sent, so the new page is appended on the next pass. Example: with
				// pageCapacity 2 and a first page of 10 items, items loses its first 10 entries,
				// selection shifts by -10, and preCacheItemNum goes from 0 to 10.
				if (pages.size() >= pageCapacity) {
					TaoLog.Logd("ListDataLogic", "remove pre page");
					PageDataObject pre = (PageDataObject) pages.get(0);

					paramBuilder.removeFstPage(pre);
					pages.remove(0);
					for (int i = 0; i < pre.data.length; i++) {
						items.remove(0);
					}
					if (stateListener != null)
						stateListener.needUpdateSelection(-pre.data.length, 0, items.size()-1);
					if (adapter != null)
						adapter.notifyDataSetChanged();
					if (preCacheItemNum < 0)
						preCacheItemNum = 0;
					preCacheItemNum = preCacheItemNum + pre.data.length;
					pageDataObject.dealedTime++;
					// Message.obtain(msg) copies what, arg1, arg2 and obj, so the copy passes the
					// generation check again; if clear() runs in between, the copy is dropped.
					// idle stays false until then.
					Message newMessage = Message.obtain(msg);
					handler.sendMessage(newMessage);
					return true;
				}
				pages.add(pageDataObject);
				for (int i = 0; i < pageDataObject.data.length; i++) {
					items.add(pageDataObject.data[i]);
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
				this.idle = true;
				if (stateListener != null)
					stateListener.dataReceived();
				// A next-page load can only clear reachBeginning; it never sets it back to true.
				if (paramBuilder.isRechBegin() == false) {
					TaoLog.Logd("ListDataLogic", "reach beginning");
					this.reachBeginning = false;
				}
				if (paramBuilder.isFinish()) {
					TaoLog.Logd("ListDataLogic", "reach end");
					finished = true;
					if (stateListener != null)
						stateListener.loadFinish();
				} else {
					finished = false;
				}
			} else {
				this.idle = true;
				if (stateListener != null) {
					stateListener.error(pageDataObject.errorCode,
							pageDataObject.errStr);
				}
			}
		} else if (msg.arg2 == PAGE_PRE) {
			// Unlike the next-page case, an eviction here drops the newest page and prepends in
			// the same pass, with no re-send.
			if (paramBuilder.putFstPage(pageDataObject)) {
				if (pages.size() >= pageCapacity) {
					PageDataObject lst = (PageDataObject) pages.get(pages
							.size() - 1);
					paramBuilder.removeLstPage(lst);
					pages.remove(pages.size() - 1);
					for (int i = 0; i < lst.data.length; i++) {
						items.remove(items.size() - 1);
					}
				}
				pages.add(0, pageDataObject);
				// Items are inserted at index 0 from last to first so they keep the page's order:
				// for [a, b, c] the inserts give [c], then [b, c], then [a, b, c].
				for (int i = 0; i < pageDataObject.data.length; i++) {
					items.add(0, pageDataObject.data[pageDataObject.data.length
							- i - 1]);
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// These items were counted when they were evicted from the front, so prepending
				// them takes the count back down.
				preCacheItemNum = preCacheItemNum - pageDataObject.data.length;
				if (preCacheItemNum < 0)
					preCacheItemNum = 0;
				// Positions shift forward by the number of items prepended.
				if(stateListener!=null)
					stateListener.needUpdateSelection(pageDataObject.data.length, 1, pageDataObject.data.length);
				this.idle = true;
				if (stateListener != null)
					stateListener.dataReceived();
				if (paramBuilder.isRechBegin()) {
					TaoLog.Logd("ListDataLogic", "reach beginning");
					this.reachBeginning = true;
				} else {
					this.reachBeginning = false;
				}
				// A previous-page load can clear finished but never sets it.
				if (paramBuilder.isFinish() == false) {
					finished = false;
				}
			} else {
				this.idle = true;
				if (stateListener != null) {
					stateListener.error(pageDataObject.errorCode,
							pageDataObject.errStr);
				}
			}

		} else{
			// Full reload: resets the window and builder like clear(), but does not bump
			// generation, so this reply still counts.
			preCacheItemNum = 0;
			finished = false;
			reachBeginning = true;
			items.clear();
			pages.clear();
			if (imageBinder != null) {
				imageBinder.recycle();
			}
			paramBuilder.clearState();
			dataCache.clearCache();
			if(paramBuilder.putLstPage(pageDataObject)){
				pages.add(pageDataObject);
				for (int i = 0; i < pageDataObject.data.length; i++) {
					items.add(pageDataObject.data[i]);
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
				this.idle = true;
				if (stateListener != null)
					stateListener.dataReceived();
				if (paramBuilder.isRechBegin() == false) {
					TaoLog.Logd("ListDataLogic", "reach beginning");
					this.reachBeginning = false;
				}
				if (paramBuilder.isFinish()) {
					TaoLog.Logd("ListDataLogic", "reach end");
					finished = true;
					if (stateListener != null)
						stateListener.loadFinish();
				} else {
					finished = false;
				}
			}else{
				this.idle = true;
				if (stateListener != null) {
					stateListener.error(pageDataObject.errorCode,
							pageDataObject.errStr);
				}
			}
		}
		return false;
	 }
	return false;
	
	}

	public void nextPage() {

		// Once finished, each call only repeats loadFinish; nothing starts while a request is
		// pending.
		if ((!finished) && idle) {
			TaoLog.Logd("ListDataLogic", "nextPage start");
			idle = false;
			// The pre-incremented generation becomes the request's id, and SingleTask runs the
			// fetch off the calling thread.
			new SingleTask(new PageFetchTask(this, ++generation, PAGE_NEXT),1).start();
			if (stateListener != null)
				stateListener.startReceive();
		} else {
			if (finished)
				if (stateListener != null)
					stateListener.loadFinish();
		}

	}

	public void pauseImgDl() {
		if (imageBinder != null) {
			imageBinder.pauseDownload();
		}
	}

	public void prePage() {

		// Starts only when earlier pages exist and no request is pending; otherwise it does
		// nothing.
		if ((!reachBeginning) && idle) {
			TaoLog.Logd("ListDataLogic", "prePage start");
			idle = false;
			new SingleTask(new PageFetchTask(this, ++generation, PAGE_PRE),1).start();
			if (stateListener != null)
				stateListener.startReceive();
		}
	}

	public void refresh() {
		// Starts regardless of idle or finished; the new generation makes any pending reply stale.
		idle = false;
		new SingleTask(new PageFetchTask(this, ++generation, PAGE_ORIGIN),1).start();
		if (stateListener != null)
			stateListener.startReceive();
	}

	public void removeMemItem(int position) {
		try {
			// Out-of-range positions are caught and printed.
			items.remove(position);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void removeMemItem(ListItem item) {
		// Removes the first element equal to item and does nothing if none is found.
		items.remove(item);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void resumeImgDl() {
		if (imageBinder != null) {
			imageBinder.resumeDownload();
		}
	}

	public void setAdapter(ListBaseAdapter adapter) {
		if (imageBinder != null) {
			imageBinder.recycle();
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.setDataList(items);
			adapter.setImgBinder(imageBinder);
		} else {
			TaoLog.Logw("ListDataLogic", "set a null adapter？");

		}
	}

	/**
	 * Takes effect on the next page added; the current window is not trimmed.
	 */
	public void setPageCapacity(int maxpages) {
		this.pageCapacity = maxpages;
	}

	public void setPageSize(int pagesize) {
		this.paramBuilder.setPageSize(pagesize);
	}

	public void setParam(Parameter param) {
		paramBuilder.setParam(param);
		// clear() drops every loaded page for the new query, so this must run on the main thread.
		clear();
	}

	public void setStateListener(StateListener listener) {
		stateListener = listener;
	}

}
