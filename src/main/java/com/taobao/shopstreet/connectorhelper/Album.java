/*
 * A plain row holder with public fields and no logic. Every field keeps its default until a
 * request fills it.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

/**
 * One album row, filled by AlbumListRequest and ItemListRequest.
 */
public class Album {
	public String albumId;
	public String title;
	public int commentNum;
	public int itemNum;
	public int likeNum;
	public String uid;
	public String nick;
	public String avatar;
	public long time;
	public String behaviour;
	/** TagItem entries: the album's first pictures */
	public ArrayList images;
}
