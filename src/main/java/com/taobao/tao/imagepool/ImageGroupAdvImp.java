/*
 * Image group that binds each downloaded image to a view picked by request index and passes it to
 * a view handler. The constructor registers the object as its own image listener, so feedImage
 * receives results for the URI list. destroy and pause notify the handler counter before the
 * superclass runs.
 */
package com.taobao.tao.imagepool;

import android.app.Application;
import android.taobao.util.TaoLog;
import android.view.View;

import com.taobao.tao.util.ImageHandlerCounter;

import java.util.ArrayList;

/**
 * 一组图片
 */
public class ImageGroupAdvImp extends ImageGroupImp implements ImageListener{
	ArrayList views;
	ImageViewHandler viewCallback;
	ImageHandlerCounter handlerCounter;
	
	public ImageGroupAdvImp(String group, ArrayList uriList, ArrayList views, ImageViewHandler imgHandler, 
			Application app, int downladers, int priority)
	{
		super(group, app, downladers, priority);
		this.views = views;
		this.viewCallback = imgHandler;
		handlerCounter = new ImageHandlerCounter();
		
		this.setImageListener(this);
		this.setURIList(uriList);
	}


	@Override
	public void destroy(){
		// Each view is handed to the callback before the callback and counter references are
		// cleared.
		for(View view : (ArrayList<View>) views){
			if(viewCallback!=null){
				viewCallback.handleView(view);
			}
		}
		
		if(handlerCounter!=null){
			handlerCounter.onDestroy();
		}
		viewCallback = null;
		handlerCounter = null;
		super.destroy();
	}
	

	@Override
	public void feedImage(int resultCode, String uri, int requestId) {
		// Calls from any thread other than m_caller are passed to doSendMsg, and no further work
		// is done here.
		if(m_caller!=Thread.currentThread()){
			doSendMsg(resultCode, uri, requestId);
			return;
		}
		
		// A result code of -1, or a priority of 2 below, ends handling without updating any view.
		if(resultCode==-1){
			return;
		}
		
		if(m_priority==2){
			return;
		}
		
		// requestId is an index into views, so it must lie in 0..size-1.
		if(views==null || requestId<0 || requestId>=views.size()){
			TaoLog.Logw("TaoSdk.ImgPool", "ImageGroupAdvImp bad m_views for url:"+uri);
			return;
		}
		
		View _view = (View)views.get(requestId);
		ImageHandler handler = ImagePool.instance().getImageHandler(uri, m_cachePolicy);
		
		if(null!=viewCallback && null!=handler){
			viewCallback.handleDrawable(handlerCounter.createProxy(handler, _view), _view);
		}
	}
	
	
	@Override
	public void pause(){
		if(handlerCounter!=null){
			handlerCounter.onStop();
		}
		super.pause();
	}
	
	
	/**
	 * The views are replaced before the URI list, so results for the new list index into the new
	 * views.
	 */
	public void setURI2Views(ArrayList uriList, ArrayList views){ 
		this.views = views;
		this.setURIList(uriList);
	}
}
