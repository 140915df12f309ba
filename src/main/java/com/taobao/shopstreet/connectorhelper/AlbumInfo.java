package com.taobao.shopstreet.connectorhelper;

/** 相册简单信息 
 */
public class AlbumInfo {
	/** 相册名称 */
	public String name;
	/** 个数 */
	public int count;
	/** 相册ID */
	public long id;
}
