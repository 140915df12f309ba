/*
 * Packs the arguments of one call so that it can run on another thread. The listener is read only
 * after the request finishes, so a listener that was swapped or cleared in the meantime decides
 * who gets the result.
 */
package android.taobao.connector;

import java.util.Map;

/**
 * Runs ApiConnector.syncConnect in the background and hands the result to its DataListener.
 */
class AsyncConnectTask implements Runnable {
	private final ApiConnector connector;
	private final byte[] body;
	private final Map headers;
	private final int tries;

	AsyncConnectTask(ApiConnector connector, byte[] body, Map headers, int tries) {
		this.connector = connector;
		this.body = body;
		this.headers = headers;
		this.tries = tries;
	}

	@Override
	public void run() {
		Object result = connector.syncConnect(body, headers, tries);
		DataListener listener = connector.dataListener;
		if (listener != null)
			listener.onDataArrive(result);
	}
}
