package com.taobao.shopstreet;

import android.os.Handler;
import android.os.Message;
import android.taobao.util.NetWork;

import com.taobao.shopstreet.connectorhelper.TagItemsResult;

/**
 * Worker thread that fetches one page and appends it to the cache, or replaces all pages when a
 * reload is pending.
 */
class PageFetchTask implements Runnable
{
	final Handler handler;
	final int index;
	final PagedListCache owner;
	
	PageFetchTask(PagedListCache owner, int index, Handler handler) {
		this.owner = owner;
		this.index = index;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		if(NetWork.isNetworkAvailable(ShopStreetApp.instance))
		{
			// fetchPage returns null for an unknown data type, which would fail on the next line.
			TagItemsResult result = owner.fetchPage(index);
	
			if(result.isSuccess() && result.items != null)
			{
				// Under the cache's lock, which its page readers and loadPage hold too.
				synchronized(owner)
				{
					// A reload drops all previous pages first, so the new page becomes page 1.
					if(owner.loading)// clear existing list
					{
						if(owner.pages != null)
							owner.pages.clear();
						if(owner.extras != null)
							owner.extras.clear();
					}
					// Pages are appended in arrival order, which assumes page requests complete in
					// sequence; a page that an earlier request for it has added is not added again.
					if(owner.pages != null && owner.pages.size() < index)
						owner.pages.add(result.items);
					
					owner.maxPage = result.totalPage;
					owner.total = result.totalNum;
					// extras is replaced by the latest page's map, not merged.
					owner.extras = result.itemMap;
				}
				owner.sendPage(handler, index);
			}
			else
			{
				Message msg = handler.obtainMessage();
				msg.obj = result.getMsg();
				// what 2 means failure, with the server message in obj.
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
		else
			handler.sendEmptyMessage(0);
	}
}
