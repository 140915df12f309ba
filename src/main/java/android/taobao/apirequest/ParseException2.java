/*
 * A checked exception whose message describes the failure and which records the ApiConnector
 * involved.
 */
package android.taobao.apirequest;

class ParseException2 extends Exception {
	final ApiConnector connector;
	public ParseException2(ApiConnector connector, String descr) { super(descr); this.connector = connector; }
}
