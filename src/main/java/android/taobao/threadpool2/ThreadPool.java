/*
 * A lazily made singleton that wraps one executor, which ThreadPage and SingleTask submit to
 * directly, plus the set of pages that currently have work. Every method is synchronized on the
 * pool, so registration and lookups from many pages do not race.
 */
package android.taobao.threadpool2;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The process-wide pool of worker threads that runs the tasks of every ThreadPage and SingleTask.
 * Threads are made as tasks need them and end after a minute idle. It knows the pages that have
 * work registered.
 */
public class ThreadPool {

	private static ThreadPool instance;

	/**
	 * With no core threads and a SynchronousQueue, each task goes to an idle thread or a new one;
	 * nothing waits in a queue.
	 */
	final ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>(), new ThreadFactory() {
				private int count;

				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ThreadPool-" + (++count));
					// Daemon threads do not keep the JVM running once the other threads end.
					t.setDaemon(true);
					return t;
				}
			});

	private final HashSet pages = new HashSet();

	public static synchronized ThreadPool getInstance() {
		if (instance == null)
			instance = new ThreadPool();
		return instance;
	}

	public synchronized boolean isRegistered(ThreadPage page) {
		return pages.contains(page);
	}

	synchronized void register(ThreadPage page) {
		pages.add(page);
	}

	synchronized void unregister(ThreadPage page) {
		pages.remove(page);
	}
}
