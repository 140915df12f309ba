/*
 * Wraps a Runnable with an integer priority for priority-aware scheduling; when run, it calls the
 * optional listener's taskBegin, then the task, then taskFinsh, skipping any null part.
 */
package android.taobao.threadpool2;

import android.taobao.util.Priority;

public class AsyncTask implements Priority, Runnable {

	private int priority;
	private Runnable task;
	private OnFinishListener listener;

	public AsyncTask(int priority, Runnable task,
			OnFinishListener listener) {
		super();
		this.priority = priority;
		this.task = task;
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// If the task throws, taskFinsh is never called.
		if (listener != null) {
			listener.taskBegin(this);
		}
		if (task != null) {
			task.run();
		}
		if (listener != null) {
			listener.taskFinsh(this);
		}
	}

	@Override
	public int getPriority() {
		return priority;
	}


}
