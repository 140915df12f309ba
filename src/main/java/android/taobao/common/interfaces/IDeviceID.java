/*
 * A single-method interface through which the SDK reads the device id.
 */
package android.taobao.common.interfaces;

/**
 * Gives the device id the server assigned to this device.
 */
public interface IDeviceID {
	String getDeviceId();
}
