/*
 * Pairs a request URL with a parser that turns raw response bytes into a result object.
 */
package android.taobao.apirequest;

public interface ApiRequestSpec {
	public String getApiUrl();
	public Object syncPaser(byte[] result);
}
