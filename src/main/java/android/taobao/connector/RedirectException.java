/*
 * Carries the failing connector and a message, like the package's other connector exceptions.
 */
package android.taobao.connector;

/**
 * Too many redirects in one ApiConnector request; keeps the connector that raised it.
 */
class RedirectException extends Exception {
	final ApiConnector connector;

	RedirectException(ApiConnector connector, String descr) {
		super(descr);
		this.connector = connector;
	}
}
