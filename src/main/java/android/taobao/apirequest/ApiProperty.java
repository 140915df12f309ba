/*
 * Holds the one option that ApiRequestMgr.run reads; any priority other than 1 queues the request
 * like the default.
 */
package android.taobao.apirequest;

/**
 * Options of a synchronous ApiRequestMgr request.
 */
public class ApiProperty {
	/** 1 runs the request at once on the calling thread; 2 (the default) waits its turn in the queue. */
	int priority = 2;

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
