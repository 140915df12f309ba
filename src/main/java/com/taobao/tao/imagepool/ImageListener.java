/*
 * The callbacks a group forwards to its owner; ImageGroup declares the same two methods, and
 * ImageGroupBase implements both types.
 */
package com.taobao.tao.imagepool;

/**
 * Told about the pictures of a group: feedImage once per picture (result 0 loaded, -1 failed;
 * index is its position in the group's URI list), onProgress while it downloads.
 */
public interface ImageListener {
	public void feedImage(int result, String uri, int index);

	public void onProgress(String id, int total, int received, String uri, int index);
}
