/*
 * Keeps one paged list per string key in a static registry. Callers get an instance with
 * getInstance, set the source with the setters, then ask for pages through requestPage.
 * requestPage either answers at once with a message or hands the load to a PagedLoadTask on a
 * one-thread ThreadPage. Stored pages are read 1-based through getPage, and getCurrentItem returns
 * the item chosen by setPosition. release empties the pages and drops the key, so the next
 * getInstance for that key builds a new cache.
 */
package com.taobao.shopstreet;

import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;

import com.taobao.shopstreet.connectorhelper.Album;
import com.taobao.shopstreet.connectorhelper.AlbumItemsResponse;
import com.taobao.shopstreet.connectorhelper.AlbumListRequest;
import com.taobao.shopstreet.connectorhelper.ItemListRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class ListDataCache {
	/**
	 * Shared by every key; an entry stays until release removes it.
	 */
	private static HashMap instances = new HashMap();
	private int sourceType = 1;
	private String itemId;
	private int userId;
	private String sessionKey;
	private String keyword;
	private int pageSize;
	private int currentPage;
	private int itemIndex;
	int maxPage = 1;
	int totalPages;
	boolean allLoaded;
	/**
	 * Index 0 holds page 1; each entry is itself an ArrayList of items.
	 */
	ArrayList pages = new ArrayList();;
	
	private ListDataCache()
	{
		
	}
	
	public static ListDataCache getInstance(String dataKey)
	{
		// A null key returns null and creates nothing.
		if(dataKey == null)
		{
			return null;
		}
		
		ListDataCache instance = (ListDataCache) instances.get(dataKey);
		
		if(instance == null)
		{
			instance = new ListDataCache();
			instances.put(dataKey, instance);
		}
		
		return instance;
	}
	
	/**
	 * Reply format: what 1, arg1 the requested page, arg2 the current maxPage.
	 */
	void sendPage(Handler target, int page)
	{
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = page;
		msg.arg2 = maxPage;
		target.sendMessage(msg);
	}
	
	/**
	 * sourceType 1 sends an ItemListRequest built from itemId, sessionKey and pageSize. sourceType
	 * 2 sends an AlbumListRequest built from userId as a decimal string and keyword. Any other
	 * value sends nothing and returns null.
	 */
	AlbumItemsResponse fetchPage(int nextPage)
	{
		AlbumItemsResponse resp = null;
		
		if(sourceType == 1)
		{
			ItemListRequest req = new ItemListRequest();
			req.setPage(nextPage);
			req.setTagId(itemId);
			req.setOrder(sessionKey);
			req.setPageSize(pageSize);
			ApiClient c = new ApiClient(ShopStreetApp.instance, null, req);
			resp = (AlbumItemsResponse)c.send(null);
		}
		else if(sourceType == 2)
		{
			AlbumListRequest req = new AlbumListRequest();
			req.setType(Integer.toString(userId));
			req.setUid(keyword);
			req.setPage(nextPage);	    	    
			ApiClient connector = new ApiClient(ShopStreetApp.instance, null, req);
			resp = (AlbumItemsResponse) connector.send(null);
		}
		
		return resp;
	}
	
	public Album getCurrentItem()
	{
		ArrayList page = getPage(currentPage);

		// Returns null when currentPage is not stored yet or itemIndex is past the end of that
		// page.
		if(page == null || itemIndex >= page.size()) { return null; }		
		return (Album)page.get(itemIndex);
	}
	
	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}
	
	public void setPosition(int page, int indexInPage)
	{
		currentPage = page;
		itemIndex = indexInPage;
	}
	
	/**
	 * Example: with two pages stored, maxPage 5 and allLoaded false, page 2 is answered from the
	 * cache, page 3 starts a PagedLoadTask and page 6 gets message 3.
	 */
	public synchronized void requestPage(int pageIndex, Handler target)
	{
		// Once allLoaded is true, even a stored page within maxPage goes through a new load task
		// instead of sendPage.
		if(allLoaded || pageIndex > pages.size())
		{
			if(pageIndex > maxPage)
			{
				target.sendEmptyMessage(3);
			}
			else
			{
				ThreadPage pc = new ThreadPage(1);
				pc.setAutoDestory(true);
				pc.execute(new PagedLoadTask(this, pageIndex, target), 1);
			}
			
			return;
		}

		sendPage(target, pageIndex);
	}
	
	public void setAllLoaded(boolean loaded)
	{
		allLoaded = loaded;
	}
	
	public int getTotalPages()
	{
		return totalPages;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public ArrayList getPage(int pageIndex)
	{
		// 1-based: page 1 maps to pages.get(0); 0, negatives and pages not yet stored give null.
		if(pageIndex <= pages.size() && pageIndex > 0)
		{
			return (ArrayList) pages.get(pageIndex - 1);
		}
		
		return null;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void release(String dataKey)
	{
		if(pages != null)
		{
			pages.clear();
		}
		
		instances.remove(dataKey);
	}
}
