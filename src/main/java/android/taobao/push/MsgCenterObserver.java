/*
 * Callbacks for device ID, registration and connection events, each returning a status to its
 * caller.
 */
package android.taobao.push;

/**
 * Told how device registration and the persistent connection go.
 */
public interface MsgCenterObserver {
	int onDeviceIDError();

	int onDeviceRegisterFail();

	int onDeviceRegisterSuccess();

	boolean onPersistStoped(int status, String errorCode);
}
