/*
 * Forwards synchronous calls to a ConnectorOperations implementation, boxing the primitive results
 * as Objects.
 */
package com.taobao.mtop.components.system.connectorhelper;

import android.content.Context;

/**
 * 通过ConnectorOperations进行同步数据操作
 */
public class DBConnector {

	private ConnectorOperations connectorHelper;
	private Context context;

	public DBConnector(ConnectorOperations connectorHelper, Context context) {
		this.connectorHelper = connectorHelper;
		this.context = context;
	}

	public Object syncAdd(Object param) {
		return connectorHelper.add(param);
	}

	public Object syncConnect() {
		// The query result becomes the connect argument, so query always runs first and its result
		// feeds the connection.
		Object oldParam = connectorHelper.query();
		return connectorHelper.connect(oldParam);
	}

	public Object syncUpdate() {
		return connectorHelper.update();
	}

	public Object syncDelete() {
		return connectorHelper.delete();
	}

}
