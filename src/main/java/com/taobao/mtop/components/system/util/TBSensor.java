/*
 * Wraps one sensor type. When the device has that sensor, start and stop hand its events to the
 * SensorHelper.
 */
package com.taobao.mtop.components.system.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * 传感器: 设备有该类型的传感器时, 开始后把数据交给SensorHelper
 */
public class TBSensor {
	private SensorManager sensorManager;
	private Sensor sensor;
	private SensorHelper helper;

	public TBSensor(Context context, int sensorType, SensorHelper helper) {
		this.helper = helper;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// With no sensor service, sensor stays null. isCanSensor then returns false, and start and
		// stop do nothing.
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(sensorType);
		}
	}

	public boolean isCanSensor() {
		return sensor != null;
	}

	public void startSensor(int rate) {
		if (sensor != null) {
			// rate is one of the SensorManager delay constants.
			sensorManager.registerListener(helper, sensor, rate);
		}
	}

	public void stopSensor() {
		if (sensor != null) {
			// Unregisters the helper from every sensor it listens to, not just this one.
			sensorManager.unregisterListener(helper);
		}
	}
}
