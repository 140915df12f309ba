/*
 * A broadcast receiver that handles every intent delivered to it, without checking the action: it
 * logs the event and asks the owning ApiRequestMgr to refresh its network status.
 */
package android.taobao.apirequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.taobao.util.TaoLog;

class NetworkStatusReceiver extends BroadcastReceiver {
    final ApiRequestMgr manager;
    NetworkStatusReceiver (ApiRequestMgr manager) { this.manager = manager; }
	@Override
	public void onReceive(Context context, Intent intent) {
        TaoLog.Logd("TaoSdk.ApiRequest", "ApiRequestMgr onReceive");
		//网络状态变化的广播处理
        manager.UpdateNetworkStatus();		
	}
}
