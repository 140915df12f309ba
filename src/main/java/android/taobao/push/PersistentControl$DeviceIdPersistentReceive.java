package android.taobao.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds its controller; onReceive does nothing.
 */
class PersistentControl$DeviceIdPersistentReceive extends BroadcastReceiver
{
	final PersistentControl	control;

	PersistentControl$DeviceIdPersistentReceive(PersistentControl control)
	{
		this.control = control;
	}

	public void onReceive(Context context, Intent intent)
	{
	}
}
