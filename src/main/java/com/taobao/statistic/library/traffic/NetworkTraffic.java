/*
 * Singleton that splits one uid's traffic into Wi-Fi and mobile as connectivity changes. Each
 * change or finish samples the uid's counters through TrafficStatsReader and records them under
 * the network that was active, in both its own TrafficHistory and the shared TrafficMonitor
 * history; refresh and sampleTraffic update only the monitor. Until the first change the stored
 * type is empty, so sampleTraffic and finish record nothing.
 */
package com.taobao.statistic.library.traffic;

import android.content.Context;

import com.taobao.statistic.library.connection.ConnectionChangeListener;
import com.taobao.statistic.util.StringUtils;

import java.util.concurrent.locks.ReentrantLock;

public class NetworkTraffic implements ConnectionChangeListener {

	private int uid = 0;
	private String networkType = "";

	private TrafficHistory history = new TrafficHistory();
	private static NetworkTraffic instance = null;
	private static ReentrantLock lock = new ReentrantLock();

	private NetworkTraffic() {

	}

	/**
	 * lazy true skips this object's own history; the monitor history is updated either way.
	 */
	private void record(boolean lazy, String networkType,
			TrafficSample trafficSample) {

		if (trafficSample == null || StringUtils.isEmpty(networkType)) {
			return;
		}

		// 根据网络类型，记录流量历史
		if (networkType.equals("Wi-Fi")) {

			if (!lazy) {
				history.recordWifi(trafficSample);
			}

			TrafficMonitor.getInstance().getHistory().recordWifi(trafficSample);

		} else {

			if (!lazy) {
				history.recordMobile(trafficSample);
			}

			TrafficMonitor.getInstance().getHistory()
					.recordMobile(trafficSample);
		}
	}

	public static NetworkTraffic getInstance() {
		if (instance == null) {
			try {
				lock.lock();
				if (instance == null) {
					instance = new NetworkTraffic();
				}
			} finally {
				lock.unlock();
			}
		}
		return instance;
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

	public void refresh() {
		sampleTraffic();
	}

	public void sampleTraffic() {
		TrafficSample trafficSample = TrafficStatsReader.sampleUid(uid);
		record(true, networkType, trafficSample);
	}

	public TrafficMonitor getMonitor() {
		return TrafficMonitor.getInstance();
	}

	/**
	 * The next getInstance and TrafficMonitor.getInstance then build fresh objects with empty
	 * histories.
	 */
	public void reset() {
		instance = null;
		TrafficMonitor.getInstance().reset();
	}

	/**
	 * Defaults to 0; set it before sampling so the counters are read for the intended uid.
	 */
	public void setUid(int id) {
		this.uid = id;
	}

	public void finish() {
		TrafficSample trafficSample = TrafficStatsReader.sampleUid(uid);
		record(false, networkType, trafficSample);
	}

	@Override
	public void onConnectionChange(Context context, String networkType,
			String connectInfo) {

		TrafficSample trafficSample = TrafficStatsReader.sampleUid(uid);

		// Traffic since the last sample belongs to the network active until now, so the previous
		// type is preferred; the new type is used only on the very first change, then stored for
		// the next one.
		if (trafficSample != null) {
			if (!StringUtils.isEmpty(this.networkType))
				record(false, this.networkType, trafficSample);
			else
				record(false, networkType, trafficSample);
		}
		this.networkType = networkType;
	}
}
