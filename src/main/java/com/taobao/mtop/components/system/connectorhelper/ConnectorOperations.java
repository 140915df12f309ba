/*
 * Contract for synchronous connect, query, add, update and delete operations on one data source.
 */
package com.taobao.mtop.components.system.connectorhelper;

/**
 * 数据连接操作接口
 */
public interface ConnectorOperations {
	
	public Object connect(Object param);
	
	public Object query();
	
	public long add(Object param);
	
	public int update();
	
	public int  delete();
}
