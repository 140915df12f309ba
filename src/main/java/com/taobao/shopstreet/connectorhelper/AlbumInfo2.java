/*
 * Holds one album attached to a message, filled field by field from the message's album object by
 * MessageRequest.parseJson.
 */
package com.taobao.shopstreet.connectorhelper;

public class AlbumInfo2 {
	final MessageRequest owner;

	public String albumId;
	public String userId;
	public String nick;
	public String title;
	public String desc;
	public String img;
	
	public AlbumInfo2(MessageRequest o) {
		owner = o;
	}
	
}
