/*
 * Client settings with public fields and no logic. The intervals, switches and upload size are
 * kept as Strings.
 */
package com.taobao.mtop.components.system.domain;

/**
 * 客户端配置 (ConfigConnHelper从服务端取得, ConfigReader存取)
 */
public class Config {
	public int pay_flow;
	public boolean recommand;
	// 注册短信号码 (移动, 联通, 电信)
	public String URL_MOBILE;
	public String URL_UNICOM;
	public String URL_TELCOM;
	public String GOODSPID;
	public String SHOPSPID;
	public String TBS_INTERVAL;
	public String LBS_INTERVAL;
	public String TBS_SWITCHER;
	public String LBS_SWITCHER;
	public String TBS_UPSIZE;
}
