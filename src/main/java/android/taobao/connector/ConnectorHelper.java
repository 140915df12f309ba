/*
 * Has two methods only, so a request here is just a URL plus a parser.
 */
package android.taobao.connector;

/**
 * One request for ApiConnector: the URL to call and the parser of the response body. The body is an
 * empty array when the request failed.
 */
public interface ConnectorHelper {
	String getApiUrl();

	Object syncPaser(byte[] data);
}
