/*
 * A single shared instance owns an ApiRequestQueue and a receiver registered for connectivity
 * broadcasts. Every request is wrapped in an ApiConnector. The connector is either run directly or
 * submitted to the queue, which gives an ApiID pairing the queue's Future with the connector for
 * cancelling. Until init has stored the application, UpdateNetworkStatus returns without changing
 * the queue's mode. destroy swaps in a fresh queue, so requests made afterwards go to the new one.
 */
package android.taobao.apirequest;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.taobao.util.TaoLog;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.Future;

/**
 * Runs HTTP requests through one queue (four at a time, one at a time on a slow mobile network):
 * asynchronous requests and downloads tell their callback on a queue thread; synchronous ones
 * return the result.
 */
public class ApiRequestMgr {

	private static ApiRequestMgr instance;
	private ApiRequestQueue queue = new ApiRequestQueue();
	private Application context;
	private NetworkStatusReceiver receiver;

	public static synchronized ApiRequestMgr getInstance() {
		if (instance == null)
			instance = new ApiRequestMgr();
		return instance;
	}

	/** Starts following network changes. */
	public synchronized void init(Application app) {
		// A second init is ignored, so the receiver is registered only once; destroy clears it and
		// allows init again.
		if (receiver != null)
			return;
		context = app;
		receiver = new NetworkStatusReceiver(this);
		app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		UpdateNetworkStatus();
	}

	/** Stops the receiver and every queued or running request. */
	public synchronized void destroy() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		if (queue.executor != null)
			queue.executor.shutdownNow();
		// submit is synchronized on this object like destroy, so it never hands a request to a
		// queue that is being replaced.
		queue = new ApiRequestQueue();
	}

	public ApiID asyncConnect(String url, ResultCallback callback) {
		return submit(new ApiConnector(url, null, callback, null));
	}

	public ApiID downloadImage(String url, ResultCallback callback) {
		return asyncConnect(url, callback);
	}

	/**
	 * Downloads url into the file at path, continuing a file already there; a file already complete
	 * (416) counts as success.
	 */
	public ApiID downloadFile(String url, ResultCallback callback, String path) throws FileNotFoundException {
		// Append mode keeps the bytes already in the file so that ApiConnector resumes after them;
		// when the path can't be opened, this throws before anything is queued.
		FileOutputStream out = new FileOutputStream(new File(path), true);
		// The same stream goes to the connector, which closes it when its run ends.
		return submit(new ApiConnector(url, null, new StreamCallbackWrapper(this, callback, out), out));
	}

	public ApiResult syncConnect(String url) {
		return syncConnect(url, null);
	}

	public ApiResult syncConnect(String url, ApiProperty prop) {
		return run(new ApiConnector(url, null, null, null), prop);
	}

	/** Returns request's syncPaser value of the body (of an empty array when the request failed). */
	public Object syncConnect(ApiRequestSpec request, ApiProperty prop) {
		return run(new ApiConnector(null, request, null, null), prop).data;
	}

	public void cancelConnect(ApiID id) {
		if (id == null)
			return;
		// The flag stops a running read at its next chunk and silences notifyDataArrive;
		// cancel(false) only removes a request that has not started and never interrupts a running
		// one.
		id.connector.cancel();
		id.future.cancel(false);
	}

	/**
	 * Synchronized so that a request cannot be submitted to a queue that destroy is replacing.
	 */
	private synchronized ApiID submit(ApiConnector connector) {
		return new ApiID(queue.submitConnect(connector), connector);
	}

	/** Priority 1 runs on the calling thread; otherwise the request waits its turn in the queue. */
	private ApiResult run(ApiConnector connector, ApiProperty prop) {
		if (prop != null && prop.priority == 1)
			return connector.syncConnect();
		// The calling thread blocks until the queued request has finished.
		Future future = submit(connector).future;
		try {
			return (ApiResult) future.get();
		} catch (Exception e) {
			TaoLog.Loge("TaoSdk.ApiRequest", "syncConnect failed: " + e);
			ApiResult result = new ApiResult(-1, String.valueOf(e), null);
			if (connector.request != null)
				result.data = connector.request.syncPaser(new byte[0]);
			return result;
		}
	}

	/** Requests run one at a time on a 2G network, four at a time otherwise. */
	synchronized void UpdateNetworkStatus() {
		if (context == null)
			return;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean slow = false;
		// Only a mobile connection can count as slow; Wi-Fi or no network at all keeps concurrent
		// mode on.
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int sub = info.getSubtype();
			slow = sub == TelephonyManager.NETWORK_TYPE_GPRS || sub == TelephonyManager.NETWORK_TYPE_EDGE
					|| sub == TelephonyManager.NETWORK_TYPE_CDMA || sub == TelephonyManager.NETWORK_TYPE_1xRTT;
		}
		queue.setConcurrentMode(!slow);
	}
}
