/*
 * Holds the outcome fields shared by every request: whether the call succeeded, a numeric error
 * code and a server message. BaseApiRequest.syncPaser fills these, and subclasses add their parsed
 * payload as public fields.
 */
package com.taobao.shopstreet.connectorhelper;

public class ApiResult2 {
	private boolean success;
	private int errCode;
	private String msg;

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public int getErrCode() {
		return this.errCode;
	}

	public String getMsg() {
		return this.msg;
	}
}
