package android.taobao.datalogic;

import android.os.Message;
import android.taobao.util.TaoLog;

import java.util.ArrayList;

class PageFetchTask implements Runnable {
	final ListDataLogic owner;
	private int direction;
	private int requestId;

	public PageFetchTask(ListDataLogic owner,int requestId,int direction) {
		this.owner =owner;
		this.requestId=requestId;
		this.direction=direction;
	}

	/**
	 * Runs off the main thread. It fetches through the cache, then posts the result with its
	 * generation so stale replies are dropped.
	 */
	public void run() {
		Parameter param;
		Parameter rmvParam;
		PageDataObject addPage;
		PageDataObject rmvPage;
		addPage = null;
		rmvPage=null;
		rmvParam=null;
		if (direction==ListDataLogic.PAGE_NEXT){
			param = owner.paramBuilder.getNxtPageParam();
		}else if (direction==ListDataLogic.PAGE_PRE){
			param = owner.paramBuilder.getPrePageParam();
		}else{
		    param=owner.paramBuilder.getOriginPageParam();
		}
		
		if (param != null){
			addPage = (PageDataObject) owner.dataCache.getData(param);
		}
		
		
		// Reads the generation and pages under the owner lock, which the main thread's changes
		// to the pages (handleMessage, clear) hold too.
		synchronized(owner){
			if((requestId==owner.generation)&&addPage!=null&&addPage.data!=null){
				TaoLog.Logd("ListDataLogic","ItemDownloader getData success");
				ArrayList temp = new ArrayList(addPage.data.length);
				// Null entries are dropped so the list never holds null items.
				for(final ListItem item:addPage.data){
					
					if(item != null)
						temp.add(item);
				}
				addPage.data = (ListItem[])temp.toArray(new ListItem[temp.size()]);
				addPage.dealedTime=0;//add to pages
				// Predicts which page handleMessage will evict, so it can be written to the cache
				// and loaded again later.
				if (owner.pages.size() >= owner.pageCapacity) {
					TaoLog.Logd("ListDataLogic","ItemDownloader need to cache");
					if (direction==ListDataLogic.PAGE_NEXT){
						rmvPage = (PageDataObject) owner.pages.get(0);
					    rmvParam = owner.paramBuilder.getFstPageParam();
					}else{
						rmvPage=(PageDataObject)owner.pages.get(owner.pages.size()-1);
						rmvParam=owner.paramBuilder.getLstPageParam();
					}
				}
			}
		}
		//缓存
		// Before the reply: the next fetch, which the reply lets start, sets the builder's shared
		// parameter to its own page.
		if((rmvPage!=null)&&(rmvParam!=null)&&(!rmvPage.isCached)){
			rmvPage.isCached=true;
			owner.dataCache.putCacheData(rmvParam, rmvPage);
		}
		
		//回调
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = (Object) addPage;
		msg.arg1 = requestId;
		msg.arg2 = direction;
		owner.handler.sendMessage(msg);
		
	}
}
