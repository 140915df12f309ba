/*
 * A checked exception that carries a failure message and records the ApiConnector involved.
 */
package android.taobao.apirequest;

class RequestException extends Exception {
	final ApiConnector connector;
	public RequestException(ApiConnector connector, String descr) { super(descr); this.connector = connector; }
}
