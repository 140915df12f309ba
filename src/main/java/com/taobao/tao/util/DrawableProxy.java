/*
 * Drawable that draws an ImagePool-managed bitmap through its ImageHandler and recovers when that
 * bitmap has been recycled. On draw, a recycled bitmap makes the proxy fetch a new handler for the
 * same URI and cache policy and adopt its drawable. It then re-lays out the bound view and has the
 * counter track the proxy again. destroy releases the handler and detaches the drawable from the
 * view, while recycle only releases the handler.
 */
package com.taobao.tao.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImagePool;

public class DrawableProxy extends DrawableProxyBase {
	protected ImageHandler m_ih;
	protected View m_bindView;
	protected ImageHandlerCounter m_counter;
	/**
	 * Set by destroy; once it is true, draw does nothing.
	 */
	protected boolean bZombie = false;

	public DrawableProxy(ImageHandler ih, View view,
			ImageHandlerCounter counter) {
		// If ih is null or getDrawable throws, realDrawable stays null and draw returns early.
		m_ih = null;
		if (ih != null) {
			try {
				m_ih = ih;
				realDrawable = (TBDrawable) m_ih.getDrawable();
				m_bindView = view;
				m_counter = counter;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void destroy() {
		bZombie = true;

		if (m_ih != null) {
			ImagePool.instance().releaseImageHandler(m_ih);
		}

		this.m_ih = null;

		if (m_bindView != null) {
			m_bindView.setBackgroundDrawable(null);

			if (m_bindView instanceof ImageView)
				((ImageView) m_bindView).setImageDrawable(null);

			m_bindView = null;
		}

		realDrawable = null;
		m_counter = null;
	}

	@Override
	public void draw(Canvas canvas) {
		TBDrawable ndraw = null;

		if (null == m_ih || bZombie || null == realDrawable)
			return;

		// This pass draws nothing; the new drawable is drawn after invalidate schedules another
		// pass.
		if (realDrawable.isRecycled()) {
			// the bitmap was recycled: fetch a fresh handler for the same URI
			ImageHandler ih = ImagePool.instance().getImageHandler(
					m_ih.URI(), m_ih.getCachePolicy());

			// onStop and onDestroy clear the counter's list, so re-tracking lets a later call
			// reach this proxy again.
			if (ih != null && m_counter != null)
				m_counter.track(this);

			if (ih != null) {
				if (ih.getDrawable() != null && !ih.isRecyceled()) {
					m_ih = ih;
					ndraw = (TBDrawable) m_ih.getDrawable();

					// All-zero bounds mean the new drawable was never sized, so it takes the
					// bounds returned by this proxy's getBounds().
					if (ndraw.getBounds().left == 0
							&& ndraw.getBounds().right == 0
							&& ndraw.getBounds().top == 0
							&& ndraw.getBounds().bottom == 0) {
						Rect rect = getBounds();
						ndraw.setBounds(rect);
					}

					realDrawable = ndraw;

					if (null != m_bindView && null != realDrawable) {
						m_bindView.requestLayout();
						m_bindView.invalidate();
					}
				}
			}
		} else if (realDrawable != null) {
			realDrawable.draw(canvas);
		}
	}

	/**
	 * Unlike destroy, this keeps m_ih and realDrawable, so a later draw can still find a recycled
	 * bitmap and get a fresh handler.
	 */
	public void recycle() {
		if (m_ih != null) {
			ImagePool.instance().releaseImageHandler(m_ih);
		}
	}
}
