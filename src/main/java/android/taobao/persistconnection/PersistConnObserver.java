/*
 * Callback that a PersistentConnection invokes from its own worker thread, not from the main
 * thread.
 */
package android.taobao.persistconnection;

/**
 * Told what a PersistentConnection receives: status 1 with the bytes of one answer, status 2 with
 * the reason when the connection stopped by itself.
 */
public interface PersistConnObserver {
	void onGetPersistentMsgDone(int status, String msg, Object data);
}
