/*
 * Built by ApiConnector for each run, and by ApiRequestMgr when waiting on the queue fails.
 * bytedata is never null after construction, so callers can read its length without a check.
 */
package android.taobao.apirequest;

/**
 * The outcome of one ApiRequestMgr request: the HTTP status (or a negative code when none came),
 * the body and, for a parsed request, the parser's value.
 */
public class ApiResult {
	/** Status code of the response; negative when the request failed before one came. */
	public int resultCode;
	/** The body; empty when there is none or it went to a file. */
	public byte[] bytedata;
	/** The parsed body, for requests with a parser. */
	public Object data;
	public String errCode;
	public String errDescription;

	public ApiResult(int resultCode) {
		this(resultCode, null, null);
	}

	/**
	 * descr ends up in errDescription, whether it is an HTTP reason phrase or an exception
	 * message.
	 */
	public ApiResult(int resultCode, String descr, byte[] bytedata) {
		this.resultCode = resultCode;
		this.errDescription = descr;
		this.bytedata = bytedata != null ? bytedata : new byte[0];
	}

	/** True for a 2xx status. */
	public boolean isSuccess() {
		return resultCode >= 200 && resultCode < 300;
	}
}
