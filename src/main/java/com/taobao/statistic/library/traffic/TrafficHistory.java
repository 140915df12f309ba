/*
 * Turns cumulative traffic samples into per-interval deltas for mobile and Wi-Fi. Both record
 * methods compare against one shared lastSample, so each delta is measured from whichever sample
 * came before, whatever its network; every method locks on the object.
 */
package com.taobao.statistic.library.traffic;

public class TrafficHistory {

	private TrafficSample mobileCounter = null;
	private TrafficSample wifiCounter = null;
	private TrafficSample lastSample = null;

	public TrafficHistory() {
		mobileCounter = new TrafficSample();
		wifiCounter = new TrafficSample();
	}

	public void recordMobile(TrafficSample trafficSample) {

		synchronized (this) {
			if (trafficSample != null) {

				if (lastSample != null) {
					// Previous rx 1000, tx 400 and new rx 1500, tx 600 give rx 500, tx 200, which
					// replace the stored counter values rather than add to them.
					long rx = trafficSample.getRx() - lastSample.getRx();
					long tx = trafficSample.getTx() - lastSample.getTx();
					// A delta is kept only when both directions grew; otherwise the counter keeps
					// its earlier values.
					if (tx > 0 && rx > 0) {
						mobileCounter.setRx(rx);
						mobileCounter.setTx(tx);
					}
				}
				// The first sample only sets the baseline.
				lastSample = trafficSample;
			}
		}
	}

	public synchronized long getMobileTotal() {
		if (mobileCounter != null) {
			return mobileCounter.getTotal();
		}
		return 0;
	}

	public synchronized long getWifiTotal() {
		if (wifiCounter != null) {
			return wifiCounter.getTotal();
		}
		return 0;
	}

	public synchronized long getMobileRx() {
		if (mobileCounter != null) {
			return mobileCounter.getRx();
		}
		return 0;
	}

	public synchronized long getMobileTx() {
		if (mobileCounter != null) {
			return mobileCounter.getTx();
		}
		return 0;
	}

	public synchronized long getWifiRx() {
		if (wifiCounter != null) {
			return wifiCounter.getRx();
		}
		return 0;
	}

	public synchronized long getWifiTx() {
		if (wifiCounter != null) {
			return wifiCounter.getTx();
		}
		return 0;
	}

	public void recordWifi(TrafficSample trafficSample) {
		synchronized (this) {
			if (trafficSample != null) {
				if (lastSample != null) {
					long rx = trafficSample.getRx() - lastSample.getRx();
					long tx = trafficSample.getTx() - lastSample.getTx();

					if (tx > 0 && rx > 0) {
						wifiCounter.setRx(rx);
						wifiCounter.setTx(tx);
					}
				}
				lastSample = trafficSample;
			}
		}
	}

}
