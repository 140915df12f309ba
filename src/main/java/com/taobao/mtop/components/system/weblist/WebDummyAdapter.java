/*
 * Loads a paged list on a background looper thread and feeds the results to a WebListAdapter on
 * the thread that created this object. The constructor starts the worker thread. start() and
 * nextPage() post requests to httpHandler, getItemsSync() fetches one page through the
 * ApiConnector and posts the outcome back to handler, and handleMessage() applies it. Every
 * request carries the current token, and clear() bumps the token so replies to earlier requests
 * are dropped.
 */
package com.taobao.mtop.components.system.weblist;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.connector.ApiConnector;
import android.taobao.connector.ConnectorHelper;
import android.widget.ListView;

import com.taobao.mtop.components.comp.favorite.ListAdapterFactory;
import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.connectorhelper.ConnectorHelperFactory;
import com.taobao.mtop.components.system.connectorhelper.FavoriteGoodsConnHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WebDummyAdapter   implements android.os.Handler.Callback, Runnable{
	public static final int MSG_ADDITEM = 1;
	public static final int MSG_EDITITEM = 102;
	public static final int MSG_LOADFINSH = 10010;
	public static final int MSG_PAGEFINSHED = 4;
	
	public static final int NF_LISTEMPTY = -1;
	public static final int NF_TIMEOUT = -2;
	public static final int NF_USER = -3;
	
	public static final int START_TAG = 1;
	
	private Handler parentHandler;
	private Handler handler;
	private WebListAdapter tAdapter;
	/**
	 * Generation counter copied into each request and reply; a reply whose arg1 differs belongs to
	 * a list state cleared since.
	 */
	private int token;
	private Context context;
	private PageIndexMgr mPageIndexMgr;
	Looper httpLooper = null;
	private Handler httpHandler;
	private Thread availThread = null;
	WebListHelper webListHelper;
	/**
	 * Set false by destroy(); the worker quits its looper once the request in progress finishes.
	 */
	boolean back = true;
	/**
	 * True while no page request is outstanding; nextPage() refuses to start one while it is
	 * false.
	 */
	private boolean pageFinsh = false;
	private boolean rechEnd = false;
	private ConnectorHelper connHelper;
	private ApiConnector connector;
	private boolean started = false;
	private Map paramData = new HashMap();
	/**
	 * Set by clear() and read by the worker, which then resets paging state before fetching; the
	 * next reply with a matching token sets it back to false.
	 */
	boolean cleared = false;
	
	public WebDummyAdapter(int webType, TBSessionData data, final Handler parentHandle) {
		context = data.getContext();
		token = 0;
		// Bound to the constructing thread's looper, so adapter calls in handleMessage run on that
		// thread, which must therefore have a looper.
		handler = new Handler(this);
		tAdapter = ListAdapterFactory.createAdapter(webType, context, handler);
		webListHelper = new WebListHelper();
		connHelper = (ConnectorHelper) ConnectorHelperFactory
				.createInstance(webType,
						webListHelper.getParam(), data)[0];
		connector = new ApiConnector((Application) context
				.getApplicationContext(), "anclient", connHelper, null);
		mPageIndexMgr = new PageIndexMgr(this);
		parentHandler = parentHandle;
		// Hosts httpLooper; httpHandler is created there asynchronously, which is why start() may
		// still find it null.
		availThread = new Thread(this);
		availThread.setDaemon(true);
		availThread.start();
	}
	
	final void getItemsSync(int token) {
		Message msg = Message.obtain();
		Object data = connector.syncConnect(null);
//		data就是一个从网络或缓存中拿到的PaseredData了。

//		data == null说明连接器没有拿到数据；extenddata instanceof ResponseError说明服务返回了一个代表自己无法提供服务的错误信息。
//		如果这是加载第二页或更高页，就再给2次机会，成功取到数据则退出循环。
		if ((data == null || ((PaseredData) data)
						.extenddata instanceof FavoriteGoodsConnHelper.ResponseError)
				&& getPageNo() > 1) {
			// Reached only when page 2 or later came back missing or as an error object; it
			// retries up to twice more, while page 1 gets a single attempt.
			for (int i = 0; i < 2; i++) {
				data = connector.syncConnect(null);
				// A retry counts as success only with a non-null item vector; otherwise the last
				// result goes on to the checks below.
				if (data != null && data instanceof PaseredData
						&& ((PaseredData) data).data != null) {
					break;
				}
			}
		}
		
		if (data != null
				&& (!(data instanceof PaseredData) || !(((PaseredData) data).extenddata instanceof FavoriteGoodsConnHelper.ResponseError))) {
			PaseredData d = (PaseredData) data;
			Vector items;
//			如果第二页或更高页指向了0记录，这里不能给用户展示数据了，
//			items = null是为了告诉下面的处理，这次请求失败了。
			if (webListHelper.getCurrentPage() > 1 && d.totalnum == 0)
				items = null;
			else {
				webListHelper.setTotalNum(d.totalnum);
				items = d.data;
			}
			msg.arg1 = token;
			if (items != null) {
				Message msg2 = Message.obtain();
				msg2.obj = data;
				msg2.what = MSG_ADDITEM;
				msg2.arg1 = token;
				// MSG_ADDITEM is queued before MSG_PAGEFINSHED on the same handler, so items are
				// added before the page is marked done.
				handler.sendMessage(msg2);
//				toPageFinished
				msg.what = MSG_PAGEFINSHED;
			}
			else {
				msg.what = NF_TIMEOUT;
			}
			handler.sendMessage(msg);
		}
		else {
			Message msg2 = Message.obtain();
			msg2.what = NF_TIMEOUT;
			msg2.arg1 = token;
			handler.sendMessage(msg2);
		}
	}
	
	public void clear() {
		// Incrementing the token makes pending replies stale, and cleared makes the worker reset
		// the helper's paging state on its next request.
		++token;
		cleared = true;
		pageFinsh = false;
		tAdapter.clear();
		rechEnd = false;
	}
	
	public void destroy() {
		back = false;
		if(httpLooper != null) {
			// quit() ends Looper.loop() after the message being handled, dropping queued requests.
			httpLooper.quit();
		}
		tAdapter.destroy();
	}
	
	public void doSomething(int id, Object param1, Object param2) {
		tAdapter.doSomething(id, param1, param2);
	}
	
	public Object getDataProvider() {
		return tAdapter;
	}
	
	public Object getItem(int index) {
		return tAdapter.getItem(index);
	}
	
	public int getNextIndex() {
		return webListHelper.getNextIndex();
	}
	
	public int getPageNo() {
		return webListHelper.getCurrentPage();
	}
	
	public boolean getRechEnd() {
		return rechEnd;
	}
	
	public int getTotalResult() {
		return webListHelper.getTotalNum();
	}
	
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_ADDITEM) {
			// Replies tagged with an older token are ignored.
			if (msg.arg1 == token) {
				cleared = false;
				if (msg.obj != null) {
					tAdapter.addData((PaseredData) msg.obj);
					// The adapter advances the page or index through PageIndexMgr, which updates
					// the request parameters used by the next fetch.
					tAdapter.updatePageIndex(mPageIndexMgr);
				}
			}
		}
		
		else if (msg.what == MSG_PAGEFINSHED) {
			if (msg.arg1 == token) {
				cleared = false;
				pageFinsh = true;
				tAdapter.onPageFinished();
				// isfinshed() reflects setTotalNum and the paging updates just applied, so the
				// last page also marks the end of the list.
				if (webListHelper.isfinshed()) {
//				判断 如果是最后一页，
					tAdapter.onReachEnd();
					rechEnd = true;
				}
			}
		}
		
		else if (msg.what == NF_TIMEOUT) {
			if (msg.arg1 == token) {
				cleared = false;
				pageFinsh = true;
				tAdapter.onLoadError();
			}
		}
		else {
			// Other codes are forwarded to the parent as a copy, because the handler's own message
			// is recycled once handleMessage returns.
			Message msg2 = new Message();
			msg2.copyFrom(msg);
			parentHandler.sendMessage(msg2);
		}
		return true;
	}
	
	public void nextPage() {
			// Blocks a second request while one is in flight and stops paging once the end is
			// reached.
			if (rechEnd || !pageFinsh) {
				return;
			}
			pageFinsh = false;
			Message msg = new Message();
			msg.arg1 = token;
			httpHandler.sendMessage(msg);
			tAdapter.onLoadingNextPage();
	}

	public void notifyTip(int index, ListView listView, Object tip) {
		tAdapter.notifyTip(index, listView, tip);
	}
	
	public void run() {
		Looper.prepare();
		httpLooper = Looper.myLooper();
		// Shares the lock with start(), so a start() call either finds httpHandler or leaves
		// started set for this block to act on.
		synchronized(this) {
			httpHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (cleared) {
//						如果中间调用了clear, 清理状态, nextIndex, nextPage就都清0了
						webListHelper.clearState();
					}
						getItemsSync(msg.arg1);
					// Checked after each fetch, so destroy() ends the loop after the current
					// request.
					if (!back) {
						httpLooper.quit();
					}
				}
			};
			if(started) {
				Message msg = new Message();
				msg.arg1 = token;
				httpHandler.sendMessage(msg);
				started = false;
			}
		}
		Looper.loop();
	}
	
	public void setPageMode(int mode) {
		webListHelper.setPageMode(mode);
	}
	
	public void setParam(Map m) {
		webListHelper.setParam(m);
	}
	
	public void start() {
		synchronized(this) {
			if(httpHandler != null) {
				Message msg = new Message();
				msg.arg1 = token;
				httpHandler.sendMessage(msg);
			}
			else
				started = true;	
		}
	}

	/**
	 * Gives the list adapter write access to its WebDummyAdapter's paging state without handing it
	 * the helper itself.
	 */
	public static class PageIndexMgr
	{
		final WebDummyAdapter adapter;
		public void addCurrentPage()
		{
			adapter.webListHelper.addCurrentPage();
		}
		
		public void addIndex()
		{
			adapter.webListHelper.addIndex();
		}
		
		public void setCurrentPage(int no)
		{
			adapter.webListHelper.setCurrentPage(no);
		}
		
		public void setNextIndex(int nextIndex)
		{
			adapter.webListHelper.setNextIndex(nextIndex);
		}
		
		public PageIndexMgr(WebDummyAdapter adapter2) 
		{
			adapter = adapter2;	
		}
	}
}
