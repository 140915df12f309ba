/*
 * A data source that keeps a handler provider in a static field, shared by every instance.
 */
package android.taobao.datalogic;

import android.app.Application;
import android.taobao.apirequest.HandlerProvider;

public class MtopDataSourceImpl extends DataSourceImpl{
 
	private String api;
	
	public MtopDataSourceImpl(ApiConnector2 connector, int timelimit, Application app, Class cls) { 
		super(connector,timelimit,app,cls);
	}

	public void setApi(String api){
		this.api = api;
	}
	private static HandlerProvider handlerProvider;
	
	public static void setHandlerProvider(HandlerProvider handlerProvider) {
		MtopDataSourceImpl.handlerProvider = handlerProvider;
	}
	/**
	 * Checks the cache first and calls getRemoteData only when getCacheData returns null.
	 */
	public Object getData(Parameter param) {
		Object obj = getCacheData(param);
		if(obj == null){
			obj = getRemoteData(param);
		}
		return obj;
	}
}
