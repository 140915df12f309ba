/*
 * One push message; the list fetch fills digest, and the single fetch fills content.
 */
package android.taobao.push.helper;

public class PushMessageDO {

	/**
	 * 消息ID
	 */
	public String messageId;
	/**
	 * 消息摘要
	 */
	public String digest;
	/**
	 * 消息类型
	 */
	public String type;

	/**
	 * 消息内容
	 */
	public Object content;

}
