/*
 * Plain holder of sent (tx) and received (rx) byte counts; the total is their sum.
 */
package com.taobao.statistic.library.traffic;

public class TrafficSample {

	private long tx = 0;
	private long rx = 0;

	public long getTx() {
		return tx;
	}

	public long getRx() {
		return rx;
	}

	public long getTotal() {
		return rx + tx;
	}

	public void setTx(long _tx) {
		tx = _tx;
	}

	public void setRx(long _rx) {
		rx = _rx;
	}
}
