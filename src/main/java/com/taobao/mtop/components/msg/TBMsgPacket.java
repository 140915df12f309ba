/*
 * A mutable message holding session data, a source service, a destination service and a parameter.
 * The setters store values without checks, and because param is an Object, the receiver has to
 * cast it to the type it expects.
 */
package com.taobao.mtop.components.msg;

import com.taobao.mtop.components.security.TBSessionData;

/**
 * @ClassName: TBMsgPacket
 * @Description: (消息包: 会话数据, 源服务, 目标服务, 业务参数)
 */
public class TBMsgPacket {
	private TBSessionData sessionData;
	private Object param;
	private String src;
	private String dst;

	public TBSessionData getSessionData() {
		return sessionData;
	}

	public void setSessionData(TBSessionData sessionData) {
		this.sessionData = sessionData;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getDst() {
		return dst;
	}

	public void setDst(String dst) {
		this.dst = dst;
	}
}
