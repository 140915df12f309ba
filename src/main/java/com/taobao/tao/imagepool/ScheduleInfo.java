/*
 * A plain holder: ImageGroupImp.scheduleNext fills it and ImagePool.schedule reads it.
 */
package com.taobao.tao.imagepool;

/**
 * What a group hands the pool to load next: the picture's handler and the index fed back with it.
 */
public class ScheduleInfo {
	public int index;
	public ImageHandler ih;
}
