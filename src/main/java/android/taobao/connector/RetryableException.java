/*
 * Holds its connector and a message; since it is checked, every thrower must declare or catch it.
 */
package android.taobao.connector;

/**
 * A failure after which ApiConnector tries again; keeps the connector that raised it.
 */
class RetryableException extends Exception {
	final ApiConnector connector;

	RetryableException(ApiConnector connector, String descr) {
		super(descr);
		this.connector = connector;
	}
}
