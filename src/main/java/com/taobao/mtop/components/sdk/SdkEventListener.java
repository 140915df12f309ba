package com.taobao.mtop.components.sdk;

/**
 * @ClassName: SdkEventListener
 * @Description: (Sdk对应用层提供事件回调接口基类)
 */
public abstract class SdkEventListener{
	/**
	 * (用户需要根据业务需要实现)
	 * 
	 * @param eventId 事件ID
	 * @param extraInfo 附加信息
	 */
	public void onEvent(int eventId, String extraInfo) {
	};
}
