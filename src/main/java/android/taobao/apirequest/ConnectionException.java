/*
 * A checked exception whose message describes the failure and which records the ApiConnector
 * involved.
 */
package android.taobao.apirequest;

class ConnectionException extends Exception {
	final ApiConnector connector;
	public ConnectionException (ApiConnector connector, String descr) { super(descr); this.connector = connector; }
}
