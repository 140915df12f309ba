/*
 * The contract between ImagePool and a group of pictures: the pool pulls ScheduleInfo items in
 * turn, and the group takes back results and progress keyed by URI and list index. It declares the
 * same two callbacks as ImageListener.
 */
package com.taobao.tao.imagepool;

import java.util.ArrayList;

/**
 * A list of pictures that ImagePool loads for one screen part. Once started, the pool asks it for
 * scheduleNext until it returns null, and reports each picture through feedImage and onProgress.
 */
public interface ImageGroup {
	public void setImageListener(ImageListener listener);

	public void setURIList(ArrayList uris);

	public void appendURIList(ArrayList uris);

	/**
	 * Like setURIList, from a list of ImageHandlers.
	 */
	public void setHandlerList(ArrayList handlers);

	public void appendList(ArrayList handlers);

	public void deleteImage(String uri);

	public void clear();

	public void start();

	public void pause();

	public void resume();

	public void destroy();

	/**
	 * Returning null tells the pool the group has nothing left; the pool then drops it until start
	 * or a priority change registers it again.
	 */
	public ScheduleInfo scheduleNext();

	/**
	 * A top/bottom range that a group may use to limit what it loads.
	 */
	public boolean setActiveWindow(int top, int bottom);

	public int getCachePolicy();

	public void feedImage(int result, String uri, int index);

	public void onProgress(String id, int total, int received, String uri, int index);
}
