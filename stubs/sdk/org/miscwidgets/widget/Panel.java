// Stand-in for the outside widget library org.miscwidgets, which no registry serves; written
// from the app's calls, with only the members the app calls.
package org.miscwidgets.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.taobao.shopstreet.R;

/**
 * A sliding panel: a handle view and a content view among its children, named by the layout's
 * attributes (styleable Panel: handle, content, position, animationDuration, openedHandle,
 * closedHandle; linearFlying and weight are accepted and not used). It starts closed (content
 * gone); a click on the handle toggles it, a(open, animate) opens or closes it from code, sliding
 * the content in or out from the panel's side when animated, and the listener hears of it.
 */
public class Panel extends LinearLayout {
    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    private final int position;
    private final int duration;
    private final int handleId;
    private final int contentId;
    private final Drawable openedHandle;
    private final Drawable closedHandle;
    private View handle;
    private View content;
    private boolean open;
    private e listener;
    private Interpolator interpolator;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
        position = a.getInt(R.styleable.Panel_position, BOTTOM);
        duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
        handleId = a.getResourceId(R.styleable.Panel_handle, 0);
        contentId = a.getResourceId(R.styleable.Panel_content, 0);
        openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
        closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
        a.recycle();
        setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(contentId);
        if (content == null) {
            throw new IllegalArgumentException("Panel: the content attribute names no child view");
        }
        content.setVisibility(GONE);
        handle = findViewById(handleId);
        // A missing handle is tolerated and only a click moves the panel, while the
        // org.miscwidgets Panel throws without its handle child and also lets the handle be
        // dragged or flung.
        if (handle != null) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    a(!open, true);
                }
            });
            showHandleState();
        }
    }

    /** isOpen */
    public boolean a() {
        return open;
    }

    /** setOpen: opens or closes the content, sliding it when animate is true. */
    public void a(boolean open, boolean animate) {
        // A call during a slide cancels it and moves the other way here, where the org.miscwidgets
        // Panel's setOpen ignores calls until its animation ends and returns whether it acted.
        if (open == this.open) {
            return;
        }
        this.open = open;
        showHandleState();
        content.clearAnimation();
        if (open) {
            content.setVisibility(VISIBLE);
        }
        if (!animate) {
            settle(open);
            return;
        }
        final boolean target = open;
        float dx = position == LEFT ? -1f : position == RIGHT ? 1f : 0f;
        float dy = position == TOP ? -1f : position == BOTTOM ? 1f : 0f;
        float from = open ? 1f : 0f;
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, dx * from, Animation.RELATIVE_TO_SELF, dx * (1f - from),
                Animation.RELATIVE_TO_SELF, dy * from, Animation.RELATIVE_TO_SELF, dy * (1f - from));
        slide.setDuration(duration);
        if (interpolator != null) {
            slide.setInterpolator(interpolator);
        }
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A slide cut short by the opposite move leaves the state to that move.
                if (Panel.this.open == target) {
                    settle(target);
                }
            }
        });
        content.startAnimation(slide);
    }

    public void setOnPanelListener(e listener) {
        this.listener = listener;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    private void settle(boolean open) {
        if (!open) {
            content.setVisibility(GONE);
        }
        if (listener != null) {
            if (open) {
                listener.b(this);
            } else {
                listener.a(this);
            }
        }
    }

    private void showHandleState() {
        Drawable state = open ? openedHandle : closedHandle;
        if (handle != null && state != null) {
            handle.setBackground(state);
        }
    }
}
