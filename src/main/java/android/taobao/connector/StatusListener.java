/*
 * A single callback that receives the four figures of a finished request in that order.
 */
package android.taobao.connector;

/**
 * Told of every finished ApiConnector request: response code (-1 if none), bytes received,
 * elapsed milliseconds and the URL.
 */
public interface StatusListener {
	void onRequestFinished(int responseCode, int bytes, long elapsedMs, String url);
}
