/*
 * Process-wide singleton holding a TrafficHistory that NetworkTraffic writes through the
 * package-private getHistory; the public getters read its stored mobile and Wi-Fi values.
 */
package com.taobao.statistic.library.traffic;

import java.util.concurrent.locks.ReentrantLock;

public class TrafficMonitor {

	private int uid = 0;
	private TrafficHistory history = new TrafficHistory();
	private static TrafficMonitor instance = null;
	private static ReentrantLock lock = new ReentrantLock();

	private TrafficMonitor() {

	}

	public static TrafficMonitor getInstance() {
		if (instance == null) {
			try {
				lock.lock();
				if (instance == null)
					instance = new TrafficMonitor();
			} finally {
				lock.unlock();
			}
		}
		return instance;
	}

	TrafficHistory getHistory() {
		return history;
	}

	public long getMobileTotal() {
		return history.getMobileTotal();
	}

	public long getWifiTotal() {
		return history.getWifiTotal();
	}

	public long getMobileRx() {
		return history.getMobileRx();
	}

	public long getMobileTx() {
		return history.getMobileTx();
	}

	public long getWifiRx() {
		return history.getWifiRx();
	}

	public long getWifiTx() {
		return history.getWifiTx();
	}

	/**
	 * Only drops the singleton; the next getInstance creates one with an empty history, while
	 * references obtained earlier keep the old one.
	 */
	public void reset() {
		instance = null;
	}

}
