/*
 * Bypasses any ThreadPage, so no concurrency limit or ordering applies.
 */
package android.taobao.threadpool2;

/**
 * One task run at once on the shared ThreadPool.
 */
public class SingleTask {

	private final AsyncTask task;

	public SingleTask(Runnable runnable, int priority) {
		task = new AsyncTask(priority, runnable, null);
	}

	public void start() {
		ThreadPool.getInstance().executor.execute(task);
	}
}
