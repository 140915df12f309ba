/*
 * Holds named, lazily created caches of paged item lists, plus a cursor over them. loadPage either
 * replies at once with a cached page or starts a PageFetchTask, which calls fetchPage, appends the
 * page under this object's lock and replies through sendPage. Pages are 1-based, and the cursor is
 * a page number plus a 1-based index in that page. The move and peek methods cross page ends but
 * never leave the pages already loaded.
 */
package com.taobao.shopstreet;

import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;

import com.taobao.shopstreet.connectorhelper.CommentListRequest;
import com.taobao.shopstreet.connectorhelper.InfoListRequest;
import com.taobao.shopstreet.connectorhelper.SearchRequest;
import com.taobao.shopstreet.connectorhelper.TagItem;
import com.taobao.shopstreet.connectorhelper.TagItemsConnectorHelper;
import com.taobao.shopstreet.connectorhelper.TagItemsResult;

import java.util.ArrayList;
import java.util.HashMap;

public class PagedListCache 
{
	/**
	 * When true, loadPage refetches even cached pages, and the fetch clears the pages and extras
	 * before adding the new page; loadNextPage resets it.
	 */
	boolean loading;
	private int pageSize;
	HashMap extras;
	ArrayList pages = new ArrayList();
	/**
	 * Page count from the latest fetch; it starts at 1 so the first page can be requested before
	 * any reply.
	 */
	int maxPage = 1;
	private int pageNo;
	private int indexInPage;
	private int dataType;
	private String keyword;
	private String nick;
	private String type;
	private String category;
	private String token;
	private int pageOrder;
	private int catId;
	private int subId;
	int total;
	
	private PagedListCache() {
	}
	
	private static HashMap instances = new HashMap();
	
	/**
	 * A null name returns null and registers nothing; otherwise the same name returns the same
	 * cache until release drops it.
	 */
	public static PagedListCache getInstance(String name) {
		PagedListCache catcher = name == null ? null: (PagedListCache)PagedListCache.instances.get(name);

		if(name != null && catcher == null) {
			catcher = new PagedListCache();
			PagedListCache.instances.put(name, catcher);
		}
		return catcher;
	}
	
	public void setCatId(int catId) {
		this.catId = catId;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}

	public int getTotal() {
		return total;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public void setPageOrder(int pageOrder) {
		this.pageOrder = pageOrder;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDataType(int type) {
		this.dataType = type;
	}
	
	/**
	 * Values are not checked here: an index of 0, or one past the page's end, makes getCurrent
	 * return null.
	 */
	public void setPosition(int pageNo, int indexInPage) {
		this.pageNo = pageNo;
		this.indexInPage = indexInPage;
	}

	public boolean movePrevious() {
		// At page 2 index 1 this steps to the last item of page 1; at index 3 it steps to index 2.
		if(indexInPage > 1)
		{
			ArrayList page = getPage(pageNo);
			if(page != null && indexInPage <= page.size())
			{
				indexInPage--;
				return true;
			}
		}
		else
		{
			ArrayList page = getPage(pageNo - 1);
			if(page != null)
			{
				pageNo--;
				indexInPage = page.size();
				return true;
			}
		}
		
		return false;
	}
	
	public boolean moveNext() {
		ArrayList page = getPage(pageNo);
		if(page != null)
		{
			// At the page's last item the cursor moves to index 1 of the next page, or stays put
			// and returns false if that page is not loaded.
			if(indexInPage < page.size())
			{
				indexInPage++;
				return true;
			}
			else
			{
				page = getPage(pageNo + 1);
				if(page != null)
				{
					pageNo++;
					indexInPage = 1;
					return true;
				}
			}
		}
		
		return false;
	}
	
	public TagItem peekNext() {
		ArrayList page = getPage(pageNo);
		if(page != null)
		{
			if(indexInPage < page.size())
				return (TagItem)page.get(indexInPage);
			else
			{
				page = getPage(pageNo + 1);
				if(page != null)
					return (TagItem)page.get(0);
			}
		}
		
		return null;
	}
	
	public TagItem peekPrevious() {
		if(indexInPage > 1)
		{
			ArrayList page = getPage(pageNo);
			if(page != null && indexInPage <= page.size())
				return (TagItem)page.get(indexInPage - 2);
		}
		else
		{
			ArrayList page = getPage(pageNo - 1);
			if(page != null)
				return (TagItem)page.get(page.size() - 1);
		}
		
		return null;
	}
	
	public TagItem getCurrent() {
		ArrayList page = getPage(pageNo);
		if(page != null && indexInPage > 0 && indexInPage <= page.size())
			return (TagItem)page.get(indexInPage - 1);
		return null;
	}
	
	void sendPage(Handler handler, int pageNo) {
		Message msg = new Message();
		// Message 1 carries the page number in arg1 and the page count in arg2.
		msg.what = 1;
		msg.arg1 = pageNo;
		msg.arg2 = this.maxPage;
		handler.sendMessage(msg);
	}
	
	public void setLoading(boolean value) {
		loading = value;
	}
	
	public synchronized void loadNextPage(Handler handler) {
		// Clears loading so that a cached page is answered from the cache, then asks for the page
		// after the cursor's page.
		loading = false;
		loadPage(pageNo + 1, handler);
	}

	public synchronized void loadPage(int pageNo, Handler handler) {
		// With 2 pages cached and maxPage 5, page 2 is answered at once with message 1, page 3 is
		// fetched, and page 6 gets message 3. With loading set, page 2 is fetched again.
		if(loading || pageNo > pages.size())
		{
			if(pageNo <= maxPage) {
				ThreadPage tp = new ThreadPage(1);
				tp.setAutoDestory(true);
		        tp.execute(new PageFetchTask(this, pageNo, handler), 1);
			} else {
				handler.sendEmptyMessage(3);			
			}
		}
		else
			sendPage(handler, pageNo);
	}

	public synchronized ArrayList getPage(int pageNo) {
		// Page numbers are 1-based; 0, negative numbers and unloaded pages return null.
		if(pageNo > pages.size() || pageNo <= 0)
			return null;
		return (ArrayList)pages.get(pageNo - 1);
	}
	
	/**
	 * Runs the request on the calling thread and returns null for any dataType other than 1 to 4.
	 */
	TagItemsResult fetchPage(int pageNo) {
		TagItemsResult result = null;
		if(dataType == 1)
		{
			SearchRequest request = new SearchRequest();
			request.setTagId(category);
			request.setCat(type);
			request.setQuery(keyword);
			request.setOrder(pageOrder);
			request.setPage(pageNo);
			request.setPageSize(pageSize);
			ApiClient client = new ApiClient(ShopStreetApp.instance, null, request);
			result = (TagItemsResult)client.send((byte[])null);
		}
		else if(dataType == 2)
		{
			CommentListRequest request = new CommentListRequest();
			// For comments, nick is sent as the album id and token as the user id.
			request.setAlbumId(nick);
			request.setUserId(token);
			request.setPage(pageNo);
			request.setSize(pageSize);
			request.setSidRequired(true);
			ApiClient client = new ApiClient(ShopStreetApp.instance, null, request);
			result = (TagItemsResult)client.send((byte[])null);
		}
		else if(dataType == 3)
		{
			InfoListRequest request = new InfoListRequest();
			request.setType(Integer.toString(catId));
			request.setDtype(Integer.toString(subId));
			request.setPage(pageNo);
			request.setSize(pageSize);
			request.setUid(token);
			ApiClient client = new ApiClient(ShopStreetApp.instance, null, request);
			result = (TagItemsResult)client.send((byte[])null);
		}
		else if(dataType == 4)
		{
			TagItemsConnectorHelper request = new TagItemsConnectorHelper();
			request.setPage(pageNo);
			request.setPageSize(pageSize);
			request.setTagId(category);
			request.setSidRequired(true);
			ApiClient client = new ApiClient(ShopStreetApp.instance, null, request);
			result = (TagItemsResult)client.send((byte[])null);
		}
		
		return result;
	}

	/**
	 * Removal is keyed by the given name, so only the name the cache was registered under drops it
	 * from the registry.
	 */
	public synchronized void release(String name) {
		if(this.pages != null)
			this.pages.clear();
		if(this.extras != null)
			this.extras.clear();
		PagedListCache.instances.remove(name);
	}

	public HashMap getExtras() {
		return this.extras;
	}
}
