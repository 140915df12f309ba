/*
 * Holds one batch for the write thread: the session bytes, the trace bytes to send with them, and
 * the thread that queued the batch.
 */
package com.taobao.statistic;

class WriteItem {
	final WriteThread owner;
	byte[] sessionData=null;
	byte[] traceData = null;

	public WriteItem(WriteThread owner, byte[] sessionData,byte[] traceData) {
		super();
		this.owner = owner;
		this.sessionData=sessionData;
		this.traceData = traceData;

	}
	
	
	public byte[] getSessionData(){
		return sessionData;
	}

	public byte[] getTraceData() {
		return traceData;
	}

}
