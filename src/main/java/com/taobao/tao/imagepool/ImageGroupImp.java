/*
 * Hands its URI list to the pool one index at a time and passes the results on to its listener on
 * the creating thread. scheduleNext advances m_next under the group's lock; setURIList and clear
 * rewind it to 0; deleteImage nulls a slot so that it is skipped. Pool callbacks that come from
 * another thread are posted back through m_handler, and feedImage and onProgress then run again
 * there.
 */
package com.taobao.tao.imagepool;

import android.content.Context;
import android.os.Looper;
import android.taobao.util.SafeHandler;

import java.util.ArrayList;

/**
 * A group over a list of picture URIs, loaded in list order. Its listener hears of each picture on
 * the thread that created the group (the main thread when that one has no looper).
 */
public class ImageGroupImp extends ImageGroupBase {
	protected Thread m_caller;
	private final SafeHandler m_handler;
	private final ArrayList m_uris = new ArrayList();
	/**
	 * Index of the next URI to hand to the pool.
	 */
	private int m_next;
	private boolean m_paused;

	public ImageGroupImp(String name, Context context, int priority, int cachePolicy) {
		super(name, context, priority, cachePolicy);
		// The creating thread's looper if it has one; otherwise replies go to the main thread.
		Looper looper = (Looper.myLooper() != null) ? Looper.myLooper() : context.getMainLooper();
		// Compared with Thread.currentThread() to decide whether a callback must be posted.
		m_caller = looper.getThread();
		m_handler = new SafeHandler(looper, null);
	}

	public ImageGroupImp(String name, ArrayList uris, Context context, ImageListener listener,
			int priority, int cachePolicy) {
		this(name, context, priority, cachePolicy);
		setImageListener(listener);
		setURIList(uris);
	}

	public synchronized void setURIList(ArrayList uris) {
		m_uris.clear();
		// Rewinds, so after a new list the pool is handed indexes from 0 again.
		m_next = 0;
		appendURIList(uris);
	}

	public synchronized void appendURIList(ArrayList uris) {
		if (uris != null)
			m_uris.addAll(uris);
	}

	public synchronized void setHandlerList(ArrayList handlers) {
		// Passing null only empties the list and rewinds it.
		setURIList(null);
		appendList(handlers);
	}

	public synchronized void appendList(ArrayList handlers) {
		if (handlers != null) {
			// Keeps only each handler's URI.
			for (Object ih : handlers)
				m_uris.add(((ImageHandler) ih).URI());
		}
	}

	/**
	 * The URI's slot stays, so later indexes keep their meaning; its load is cancelled.
	 */
	public void deleteImage(String uri) {
		synchronized (this) {
			int i = m_uris.indexOf(uri);
			if (i < 0)
				return;
			// For example, deleting b from [a, b, c] gives [a, null, c], and c keeps index 2.
			m_uris.set(i, null);
		}
		// Outside the group's lock, so this call into the pool does not hold the group while it
		// waits for the pool's lock.
		ImagePool.instance().cancelLoad(uri);
	}

	public synchronized void clear() {
		m_uris.clear();
		m_next = 0;
	}

	public synchronized ScheduleInfo scheduleNext() {
		while (!m_paused && m_next < m_uris.size()) {
			int index = m_next++;
			// m_next is advanced before the null check, so deleted slots are stepped over and
			// never returned.
			String uri = (String) m_uris.get(index);
			if (uri == null)
				continue;
			ScheduleInfo si = new ScheduleInfo();
			si.index = index;
			// The pool's own handler, not counted for this group.
			si.ih = ImagePool.instance()._createImageHandler(uri, m_cachePolicy);
			return si;
		}
		return null;
	}

	/**
	 * Not used by this group: it loads its whole list.
	 */
	public boolean setActiveWindow(int top, int bottom) {
		return false;
	}

	/**
	 * While paused the group hands out nothing and waits behind the other groups.
	 */
	public void pause() {
		synchronized (this) {
			// Set before the priority change, so the schedule it triggers gets null from
			// scheduleNext and drops the group.
			m_paused = true;
		}
		ImagePool.instance().groupPriorityChanged(this, m_priority, 2);
	}

	public void resume() {
		synchronized (this) {
			m_paused = false;
		}
		// Puts the group back in the pool under its own priority and schedules again, so loading
		// continues from m_next.
		ImagePool.instance().groupPriorityChanged(this, 2, m_priority);
	}

	public void destroy() {
		// Cleared first, so feeds and progress already posted to the handler find no listener.
		m_listener = null;
		ImagePool.instance().removeGroup(this);
		clear();
	}

	public void feedImage(int result, String uri, int index) {
		if (m_caller != Thread.currentThread()) {
			// Posted back to the creating thread, where feedImage runs again and this check
			// passes.
			doSendMsg(result, uri, index);
			return;
		}
		ImageListener listener = m_listener;
		if (listener != null)
			listener.feedImage(result, uri, index);
	}

	public void onProgress(final String id, final int total, final int received, final String uri,
			final int index) {
		if (m_caller != Thread.currentThread()) {
			m_handler.post(new Runnable() {
				public void run() {
					onProgress(id, total, received, uri, index);
				}
			});
			return;
		}
		ImageListener listener = m_listener;
		// Reports the group's name as the id, not the one the pool passed in.
		if (listener != null)
			listener.onProgress(m_name, total, received, uri, index);
	}

	/**
	 * Calls feedImage again on the caller's thread.
	 */
	protected void doSendMsg(final int result, final String uri, final int index) {
		m_handler.post(new Runnable() {
			public void run() {
				feedImage(result, uri, index);
			}
		});
	}
}
