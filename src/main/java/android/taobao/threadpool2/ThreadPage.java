/*
 * execute queues a task and registers the page, then startWaiting hands queued tasks to the pool's
 * executor while fewer than simulTask are running. Each finish frees a slot in taskFinsh, may
 * unregister an idle auto-destroy page, and starts the next waiting task. running and waiting are
 * guarded by the page's lock, which is released before a task is handed to the executor.
 */
package android.taobao.threadpool2;

import android.taobao.util.TaoLog;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A group of tasks run on the shared ThreadPool, at most simulTask of them at once (one by
 * default). Waiting tasks start by priority (lower value first), in order within a priority. A page
 * set to auto-destroy leaves the pool once it has nothing left to run; execute registers it again.
 */
public class ThreadPage implements OnFinishListener {

	private final int priority;
	private int simulTask = 1;
	private int running;
	private boolean autoDestory;
	private final LinkedList waiting = new LinkedList();

	public ThreadPage(int priority) {
		this.priority = priority;
	}

	public void execute(Runnable task, int priority) {
		synchronized (this) {
			ThreadPool.getInstance().register(this);
			waiting.add(new AsyncTask(priority, task, this));
		}
		startWaiting();
	}

	public void setSimulTask(int simulTask) {
		synchronized (this) {
			// Values below one are raised to one, e.g. 0 gives 1, so the page can always run a
			// task.
			this.simulTask = simulTask < 1 ? 1 : simulTask;
		}
		startWaiting();
	}

	public synchronized void setAutoDestory(boolean autoDestory) {
		this.autoDestory = autoDestory;
		checkIdle();
	}

	/** Drops the waiting tasks and leaves the pool; running tasks finish. */
	public synchronized void destroy() {
		waiting.clear();
		ThreadPool.getInstance().unregister(this);
	}


	private void startWaiting() {
		while (true) {
			final AsyncTask next;
			synchronized (this) {
				if (running >= simulTask || waiting.isEmpty())
					return;
				next = first();
				// The slot is taken under the lock before the hand-off, so concurrent callers
				// cannot start more than simulTask tasks.
				running++;
			}
			ThreadPool.getInstance().executor.execute(new Runnable() {
				public void run() {
					try {
						next.run();
					} catch (RuntimeException e) {
						TaoLog.Loge("ThreadPage", "task failed: " + e);
						e.printStackTrace();
						// A task that throws still frees its slot here, so the queue keeps moving.
						taskFinsh(next);
					}
				}
			});
		}
	}

	private AsyncTask first() {
		AsyncTask best = null;
		for (Iterator it = waiting.iterator(); it.hasNext();) {
			AsyncTask t = (AsyncTask) it.next();
			// Strict less-than keeps the earliest of equal priorities: waiting priorities 3, 1, 1
			// pick the first 1.
			if (best == null || t.getPriority() < best.getPriority())
				best = t;
		}
		waiting.remove(best);
		return best;
	}

	private void checkIdle() {
		// Called with the lock held; a page with work still queued or running stays registered.
		if (autoDestory && running == 0 && waiting.isEmpty())
			ThreadPool.getInstance().unregister(this);
	}

	@Override
	public void taskBegin(AsyncTask task) {
	}

	@Override
	public void taskFinsh(AsyncTask task) {
		synchronized (this) {
			running--;
			checkIdle();
		}
		startWaiting();
	}
}
