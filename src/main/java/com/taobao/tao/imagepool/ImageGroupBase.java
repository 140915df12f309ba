/*
 * Keeps the state that every group shares and registers the group with the pool on start. The
 * Context argument is accepted but not stored here.
 */
package com.taobao.tao.imagepool;

import android.content.Context;

/**
 * The common part of a group: its name, priority (1 before 2), cache policy and listener; start
 * registers it with ImagePool, which then schedules its pictures. The context serves subclasses
 * (ImageGroupImp takes its main looper).
 */
public abstract class ImageGroupBase implements ImageGroup, ImageListener {
	protected final String m_name;
	/**
	 * Compared as a plain int by the pool, lower first; pause and resume in ImageGroupImp move the
	 * group between this value and 2.
	 */
	protected int m_priority;
	protected int m_cachePolicy;
	protected ImageListener m_listener;

	public ImageGroupBase(String name, Context context, int priority, int cachePolicy) {
		m_name = name;
		m_priority = priority;
		m_cachePolicy = cachePolicy;
	}

	public void setImageListener(ImageListener listener) {
		m_listener = listener;
	}

	/**
	 * May be called again after the URI list changed; the pool keeps the group's current
	 * priority.
	 */
	public void start() {
		// Uses the priority the group holds when it starts.
		ImagePool.instance().addGroup(this, m_priority);
	}

	public int getCachePolicy() {
		return m_cachePolicy;
	}
}
