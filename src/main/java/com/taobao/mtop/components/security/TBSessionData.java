package com.taobao.mtop.components.security;

import android.content.Context;
import android.os.Handler;

import com.taobao.mtop.components.sdk.SdkEventListener;

/**
 * @ClassName: TBSessionData
 * @Description: (会话数据类, 会话时使用的数据信息)
 */
public class TBSessionData {
	/**
	 * 组件会话
	 */
	public static final int SESSION_TYPE_COMP = 0;
	/**
	 * SDK模式会话
	 */
	public static final int SESSION_TYPE_SDK = 1;
	//Context
	private Context context;
	//消息处理器
	private Handler handler;
	//SDK事件监听器
	private SdkEventListener observer;
	//鉴权信息
	private TBAuthInfo authInfo;
	//会话类型
	private int  sessionType;
	
	/**
	 * 构造函数
	 * @param context 应用上下文
	 * @param handler 消息处理器
	 * @param authInfo 应用鉴权信息
	 */
	public TBSessionData(Context context, Handler handler, TBAuthInfo authInfo){
		// This constructor leaves observer null and marks the session as a component session, so
		// callers must check getSessionType before using getObserver.
		this.context = context;
		this.handler = handler;
		this.authInfo = authInfo;
		this.sessionType = SESSION_TYPE_COMP;
	}
	
	/**
	 * 构造函数
	 * @param context 应用上下文
	 * @param observer SDK事件监听器
	 * @param authInfo 应用鉴权信息
	 */
	public TBSessionData(Context context, SdkEventListener observer, TBAuthInfo authInfo){
		// This constructor leaves handler null and marks the session as an SDK session, so
		// getHandler returns null here.
		this.context = context;
		this.observer = observer;
		this.authInfo = authInfo;
		this.sessionType = SESSION_TYPE_SDK;
	}
	
	/**
	 * 获取应用的AppKey
	 * @return
	 */
	public String getAppKey(){
		// The app key, secret and ttid getters throw NullPointerException if the session was built
		// with a null authInfo.
		return this.authInfo.getAppKey();
	}
	
	/**
	 * 获取应用的AppSecret
	 * @return
	 */
	public String getAppSecret(){
		return this.authInfo.getAppSecret();
	}
	
	
	/**
	 * 获取ApplicationContext
	 * @return
	 */
	public Context getApplicationContext() {
		// Throws NullPointerException if context is null; the base context itself is kept, not the
		// application context.
		return context.getApplicationContext();
	}
	
	/**
	 * 获取应用鉴权信息
	 * @return
	 */
	public TBAuthInfo getAuthInfo() {
		return authInfo;
	}
	
	/**
	 * 获取Context
	 * @return
	 */
	public Context getContext() {
		return context;
	}
	/**
	 * 获取消息处理器
	 * @return
	 */
	public Handler getHandler() {
		return handler;
	}
	/**
	 * 获取SDK事件监听器
	 * @return
	 */
	public SdkEventListener getObserver() {
		return observer;
	}
	/**
	 * 获取会话类型
	 * @return
	 */
	public int getSessionType() {
		return sessionType;
	}
	
	/**
	 * 获取应用TTID
	 * @return
	 */
	public String getTtid(){
		return this.authInfo.getTtid();
	}
	
}
