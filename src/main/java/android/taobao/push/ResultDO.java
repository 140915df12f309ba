/*
 * Holds the outcome of one push API call; the helpers' syncPaser methods fill it and the worker
 * threads read it. On failure error_code holds the server code or ERROR_UNKNOW; on success data
 * holds whatever that helper parsed.
 */
package android.taobao.push;

public class ResultDO {

	/**
	 * 是否成功
	 */
	private boolean sucess;

	/**
	 * 错误类型代码
	 */
	private String error_code;

	/**
	 * 错误类型描述信息
	 */
	private String error_Msg;

	/**
	 * API返回的数据
	 */
	private Object data;

	public Object getData() {
		return data;
	}

	public String getError_Msg() {
		return error_Msg;
	}

	public String getError_code() {
		return error_code;
	}

	public boolean isSucess() {
		return sucess;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setError_Msg(String error_Msg) {
		this.error_Msg = error_Msg;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public void setSucess(boolean sucess) {
		this.sucess = sucess;
	}

}
