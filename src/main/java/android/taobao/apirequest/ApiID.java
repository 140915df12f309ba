/*
 * Handle pairing a submitted request's Future with its connector; only code in this package can
 * create one.
 */
package android.taobao.apirequest;

import java.util.concurrent.Future;

public class ApiID {

    Future future;
    ApiConnector connector;

    ApiID(Future future, ApiConnector connector) {
	this.future = future;
	this.connector = connector;
    }

}
