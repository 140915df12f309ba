package com.taobao.shopstreet.b;

/** 消息监听器
 */
public interface MessageListener {
	/** 处理消息
	 * @param message 消息内容
	 */
	public void onMessage(String message);
}
