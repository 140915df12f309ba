/*
 * Resolves URL strings by Android string resource id, preferring server-supplied values when the
 * LoadUrlFromTms resource flag is enabled. All URLs live in one static map keyed by the resource
 * id as a decimal string: addUrl fills it, getNativeUrl caches resource values into it, and
 * getServerUrl reads it. The first getUrl call creates the single instance. With the flag on, that
 * instance starts a daemon thread that runs the ApiConnector once.
 */
package com.taobao.mtop.components.system.util;

import android.app.Application;
import android.taobao.connector.ApiConnector;
import android.taobao.util.TaoLog;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.connectorhelper.UrlConfigConnectorHelper;
import com.taobao.mtop.components.util.ResStringChecker;
import com.taobao.mtop.components.util.TBResUtils;

import java.util.HashMap;

public final class TaoUrlConfig implements Runnable{
	private final static String EMPTY_STRING="";

	private static TaoUrlConfig taoUrlConfig=null;
	private TBSessionData session;

	private static HashMap urlconfigMap = new HashMap();



	public static void addUrl(TBSessionData data,String id,String url)
	{
	    // The resource name is turned into its id so server values and getUrl lookups share the
	    // same key.
	    int i=TBResUtils.getStringResId(data.getApplicationContext(), id);
		urlconfigMap.put(i+"", url);
	}

	public static void clearMap(){
		urlconfigMap.clear();
	}

	private static String getNativeUrl(TBSessionData data,int id)
	{
		String value=data.getApplicationContext().getResources().getString(id);
		// Caching the resource value means a later getServerUrl for this id returns it instead of
		// null.
		urlconfigMap.put(id+"",value);

		return value;
	}

	private static String getServerUrl(TBSessionData data,int id)
	{
		String value=(String)urlconfigMap.get(id+"");
		// An empty string counts as absent, so getUrl falls back to the resource.
		if (value!=null&&value.length()>0)
		    {
		    	TaoLog.Logv("ServerUrl",value);
		    }
		else{
			value=null;
			}
		return value;
	}

	/**
	 * 获取已经处理好的url，内部会处理tms url
	 * @param data
	 * @param id
	 * @return
	 */
	public static String getUrl(TBSessionData data,int id)
	{
		String url=EMPTY_STRING;
		// Created once; getUrl always uses the session from the first call and ignores the one
		// passed later.
		if (taoUrlConfig == null)
			taoUrlConfig = new TaoUrlConfig(data);
		if (isLoadUrlFromTms(taoUrlConfig.session))
			{
			     url=getServerUrl(taoUrlConfig.session,id);
		         if(url==null)
		         {
		        	 url=getNativeUrl(taoUrlConfig.session,id);
		         }
			}
		else
		{
			url=getNativeUrl(taoUrlConfig.session,id);
		}
		return url;
	}

	public static boolean isLoadUrlFromTms(TBSessionData data)
	{
		return ResStringChecker
				.isResStringEnabled(data.getApplicationContext(), "LoadUrlFromTms");
	}
	public TaoUrlConfig(TBSessionData data)
	{
		session = data;
		if (TaoUrlConfig.isLoadUrlFromTms(session))
			{
			connector=new ApiConnector((Application) session.getApplicationContext(),"anclient",new UrlConfigConnectorHelper(session),null);

			// Daemon so the fetch never keeps the process alive; getUrl does not wait for it, so
			// calls made before it finishes see resource values.
			urlConfigThread = new Thread(this);
			urlConfigThread.setDaemon(true);
			urlConfigThread.start();
			}
	}



	public static void onDestroy()
	{
		urlconfigMap.clear();
	}

	//tms config

	private ApiConnector connector;


	private Thread urlConfigThread = null;


	public void run()
	{
		connector.syncConnect(null);
	}

}
