/*
 * Wraps an ApiConnector's synchronous connect in a Callable so that an executor can run it, and
 * passes the result to the connector's own notification before returning it.
 */
package android.taobao.apirequest;

import java.util.concurrent.Callable;

class ConnectTask implements Callable {
    final ApiRequestQueue queue; 
    ApiConnector connector;
    
    public ConnectTask (ApiRequestQueue queue, ApiConnector connector) {
        this.queue = queue;
        this.connector = connector;
    }
    
    public ApiResult connectAndNotify () {
        ApiResult result = connector.syncConnect();
        // Listeners are notified on the worker thread before the result is returned, so a Future's
        // get returns only after they have run.
        connector.notifyDataArrive(result);
        return result;
    }
    
    public Object call () {
        return connectAndNotify();
    }
}
