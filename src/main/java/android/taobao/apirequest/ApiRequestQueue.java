/*
 * Runs ApiConnector requests on a lazily created fixed thread pool sized by the concurrency limit,
 * and can swap it for a single-thread pool to serialize them. submitConnect creates the pool on
 * first use and wraps each connector in a ConnectTask. setConcurrentMode replaces the pool and
 * carries queued tasks across.
 */
package android.taobao.apirequest;

import android.taobao.util.TaoLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 主要作用是
 * <ul>
 * <li>1.能控制同时的最大请求量
 * <li>2.能判断是否需要设置为串行，然后转化
 */
public class ApiRequestQueue {

    public static final int DEFAULT_CONCURRENT_SIZE = 4;
    ExecutorService executor = null;
    int concurrentConnLimit = DEFAULT_CONCURRENT_SIZE;
    boolean concurrentMode;

    private void initPool() {
	if (executor == null) {
	    executor = Executors.newFixedThreadPool(this.concurrentConnLimit);
	    concurrentMode = true;
	}
    }

    Future submitConnect(ApiConnector connector) {
	initPool();
	return executor.submit(new ConnectTask(this, connector));
    }

    void setConcurrentConnLimit(int size) {
	if (executor != null) {
	    TaoLog.Logw("TaoSdk.ApiRequest", "warning setConcurrentConnLimit pool already inited!");
	}
	// Stored even after the pool exists; it then only takes effect when setConcurrentMode switches
	// back to concurrent and builds a pool of this size.
	this.concurrentConnLimit = size;
    }

    /**
     * 根据串行程度与否，设置一个新的线程池，真正执行时根据不同的串行状态选择不同的线程池.
     * 销毁线程池时此时正在提交的对象可能会抛出RejectedExecutionException
     **/
    void setConcurrentMode(boolean isConcurrent) {
	initPool();
	if (isConcurrent != concurrentMode) {
	    if (!isConcurrent) {

		try {
		    // shutdownNow interrupts running tasks and returns the queued ones; e.g. limit 4 with
		    // 10 submitted leaves 4 running and returns 6, which then run one at a time.
		    List<Runnable> waitingTask = executor.shutdownNow();
		    TaoLog.Logv("TaoSdk.ApiRequest", "setConcurrentMode waiting list:"
			    + waitingTask.size());
		    executor = Executors.newFixedThreadPool(1);
		    for (int i = 0; i < waitingTask.size(); i++) {
			Runnable task = waitingTask.get(i);
			executor.submit(task);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    } else {
		List<Runnable> waitingTask = executor.shutdownNow();
		TaoLog.Logv("TaoSdk.ApiRequest", "setConcurrentMode size: " + concurrentConnLimit
			+ " waiting list:" + waitingTask.size());
		executor = Executors.newFixedThreadPool(concurrentConnLimit);
		for (int i = 0; i < waitingTask.size(); i++) {
		    Runnable task = waitingTask.get(i);
		    executor.submit(task);
		}

	    }
	    concurrentMode = isConcurrent;
	}
    }
}
