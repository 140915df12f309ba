/*
 * A single worker thread loops: it checks the network, GETs the URL with the stored headers,
 * passes a non-empty body to every observer, sleeps, and repeats. The field thread names the one
 * live loop. A loop that finds itself replaced or cleared stops at its next check and reports
 * nothing, so only the current connection ever notifies. Any failure of the request, including a
 * non-200 answer, ends the loop with status 2 and the exception message.
 */
package android.taobao.persistconnection;

import android.app.Application;
import android.taobao.util.NetWork;
import android.taobao.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A connection kept to one URL on a thread of its own: each answer (the server may hold the request
 * until it has something to say) goes to the observers with status 1, and the request is sent again
 * RECONNECT_DELAY ms later. When the network is gone or the server fails it stops and tells the
 * observers with status 2.
 */
public class PersistentConnection {

	public static final int STATUS_DATA = 1;
	public static final int STATUS_STOPPED = 2;
	private static final long RECONNECT_DELAY = 5000;

	private final Map headers;
	private final Vector observers = new Vector();
	/**
	 * Set and cleared under the object's lock; each loop compares it with itself to know whether
	 * it is still current.
	 */
	private Thread thread;

	/** headers: request headers to send, or null. */
	public PersistentConnection(String url, Map headers) {
		this.headers = headers;
	}

	public void registerPersistConnObserver(PersistConnObserver observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	/** Connects to url, after ending the connection it had. */
	public synchronized void startPersistentConn(final String url, final Application context) {
		// Ending the old loop first keeps at most one loop current; any answer it still receives
		// is dropped by its thread == this check.
		disconnPersistence();
		thread = new Thread("PersistentConnection") {
			public void run() {
				String stopped = null;
				while (stopped == null && thread == this) {
					if (!NetWork.isNetworkAvailable(context)) {
						stopped = "no network";
						break;
					}
					try {
						byte[] answer = get(url);
						// An answer that arrives after disconnPersistence or a restart is
						// discarded here, since a blocking read can outlast the interrupt.
						if (thread == this && answer.length > 0)
							notifyObservers(STATUS_DATA, "", answer);
					} catch (Exception e) {
						stopped = String.valueOf(e.getMessage());
						break;
					}
					try {
						Thread.sleep(RECONNECT_DELAY);
					} catch (InterruptedException e) {
						break;
					}
				}
				TaoLog.Logd("PersistentConnection", "ended: " + stopped);
				if (stopped != null && thread == this)
					notifyObservers(STATUS_STOPPED, stopped, url);
			}
		};
		thread.start();
	}

	/** Ends the connection without telling the observers. */
	public synchronized void disconnPersistence() {
		// Clearing the field before interrupting lets the loop see it is no longer current,
		// however it wakes.
		Thread t = thread;
		thread = null;
		if (t != null)
			t.interrupt();
	}

	private byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (headers != null) {
				for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
					Map.Entry en = (Map.Entry) it.next();
					conn.setRequestProperty((String) en.getKey(), (String) en.getValue());
				}
			}
			// Any status but 200 becomes an exception, which the loop turns into a status-2 stop
			// with "HTTP " and the code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private void notifyObservers(int status, String msg, Object data) {
		// Iterating a snapshot lets an observer register another one during its callback without
		// disturbing the loop.
		Object[] arr = observers.toArray();
		for (int i = 0; i < arr.length; i++)
			((PersistConnObserver) arr[i]).onGetPersistentMsgDone(status, msg, data);
	}
}
