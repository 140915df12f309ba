/*
 * Runnable bound to the ThreadPool given at construction; run has an empty body.
 */
package android.taobao.threadpool2;

class PoolWorker implements Runnable{
	final ThreadPool pool;

	PoolWorker(ThreadPool pool) {
	    this.pool = pool;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		
	}
	
	

}
