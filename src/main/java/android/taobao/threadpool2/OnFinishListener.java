/*
 * Lets a ThreadPage count its running tasks.
 */
package android.taobao.threadpool2;

/**
 * Told when an AsyncTask begins and when it has finished.
 */
public interface OnFinishListener {
	void taskBegin(AsyncTask task);

	void taskFinsh(AsyncTask task);
}
