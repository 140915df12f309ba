/*
 * Broadcast receiver that tracks the network access type and subtype and notifies registered
 * listeners only when that pair changes. init reports the current pair and stores it as the
 * baseline. onReceive compares each new pair with the last stored one. Listeners must be added
 * before init to receive the first report.
 */
package com.taobao.statistic.library.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.statistic.Logger;
import com.taobao.statistic.util.NetworkUtil;

import java.util.Vector;

public class ConnectionChangeReceiver extends BroadcastReceiver{
	private Vector<ConnectionChangeListener> listeners = new Vector<ConnectionChangeListener>();
	/**
	 * Last reported pair: index 0 is the access type and index 1 is the subtype. It is null until
	 * a pair has been read.
	 */
	private String [] accessInfo = null;
	
	public ConnectionChangeReceiver addListener(ConnectionChangeListener listener){
		// Null and already registered listeners are ignored. Returning this allows chained calls.
		if(listener != null && !listeners.contains(listener))
			listeners.add(listener);
		return this;
	}
	
	public void init(Context context){
		if(context == null)return;
		accessInfo = NetworkUtil.getAccessInfo(context);
		if(accessInfo == null)return;
		for(ConnectionChangeListener listener : listeners){
			listener.onConnectionChange(context, accessInfo[0],accessInfo[1]);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null)return;
		// Broadcasts that arrive while disconnected are dropped and the stored pair is kept, so
		// reconnecting to the same network is not reported again.
		if(!NetworkUtil.isConnected(context))return;
		
		String [] newaccessInfo = NetworkUtil.getAccessInfo(context);
		if(newaccessInfo == null)return;
		if(accessInfo != null && accessInfo[0].equals(newaccessInfo[0]) && accessInfo[1].equals(newaccessInfo[1]))return;
		
		Logger.info("onConnectionChange", "Access:"+newaccessInfo[0]+ "  Access_SubType:"+newaccessInfo[1]);
		
		for(ConnectionChangeListener listener : listeners){
			listener.onConnectionChange(context, newaccessInfo[0], newaccessInfo[1]);
		}
		
		// The pair is stored only after all listeners have been notified.
		this.accessInfo = newaccessInfo;
	}

}
