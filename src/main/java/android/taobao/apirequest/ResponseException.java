/*
 * A checked exception holding a failure message and the ApiConnector it concerns.
 */
package android.taobao.apirequest;

class ResponseException extends Exception {
	final ApiConnector connector;
	public ResponseException(ApiConnector connector, String descr) { super(descr); this.connector = connector; }
}
