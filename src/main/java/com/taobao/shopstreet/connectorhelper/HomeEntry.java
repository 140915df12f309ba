/*
 * One home-screen slot filled by HomeRequest; banner tells which array it came from and position
 * gives its 1-based index there.
 */
package com.taobao.shopstreet.connectorhelper;

public class HomeEntry {
	final HomeRequest owner;

	public String type;
	public String img;
	public String text;
	public String target;
	public String uid;
	public int position;
	public boolean banner;
	
	public HomeEntry(HomeRequest c) {
		owner = c;
	}
}
