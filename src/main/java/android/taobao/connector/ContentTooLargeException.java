/*
 * Holds its connector and a message, so code catching it can reach the request that failed.
 */
package android.taobao.connector;

/**
 * A body larger than ApiConnector accepts; keeps the connector that raised it.
 */
class ContentTooLargeException extends Exception {
	final ApiConnector connector;

	ContentTooLargeException(ApiConnector connector, String descr) {
		super(descr);
		this.connector = connector;
	}
}
