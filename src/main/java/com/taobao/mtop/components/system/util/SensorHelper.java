package com.taobao.mtop.components.system.util;

import android.hardware.SensorEventListener;

/**
 * 传感器数据的接收者 (onAccuracyChanged, onSensorChanged), 由TBSensor注册
 */
public interface SensorHelper extends SensorEventListener {
}
