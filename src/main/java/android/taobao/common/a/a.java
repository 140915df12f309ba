package android.taobao.common.a;

import android.taobao.common.interfaces.IDeviceID;

/** IDeviceID under its short name. */
public interface a extends IDeviceID {
}
