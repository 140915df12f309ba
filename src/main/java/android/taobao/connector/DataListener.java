/*
 * Called on the thread running AsyncConnectTask, which is not necessarily the UI thread.
 */
package android.taobao.connector;

/**
 * Receives the parsed result (the helper's syncPaser value) of an ApiConnector.asyncConnect.
 */
public interface DataListener {
	void onDataArrive(Object data);
}
