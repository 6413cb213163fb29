/*
 * Shows a view as an overlay window through the WindowManager and tracks its layout params,
 * showing state and optional auto-cancel timer. Setters return the subtype X so calls chain, and
 * location changes go through update(), which touches the WindowManager only while shown. show()
 * adds or updates the window, starts the drag rule and resets the timer. cancel() removes the
 * window but keeps it registered, while recycle() also drops it from EasyWindowManager. A drag
 * rule installs itself as the root layout's touch listener, and WindowLayout gives it each touch
 * before the children.
 */
package com.bratelin.ai.huobanai.ease.window;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bratelin.ai.huobanai.ease.window.draggable.AbstractWindowDraggableRule;

/**
 * One overlay window: a wrapper layout (child 0 is the content) added to the WindowManager.
 * Windows register with EasyWindowManager when created and leave it on recycle.
 */
@SuppressWarnings("unchecked")
public class EasyWindow<X extends EasyWindow<?>> {

    /** A click on a view of the window; the view is the one clicked. */
    public interface OnClickListener {
        void onClick(EasyWindow<?> window, View view);
    }

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
    private final WindowLayout mRootLayout;
    /**
     * A single Runnable instance, so removeCallbacks can find and drop the pending timer.
     */
    private final Runnable mCancelRunnable = this::cancel;
    private AbstractWindowDraggableRule mDraggableRule;
    private String mTag;
    private int mDuration;
    /**
     * True from addView until removal; it guards updateViewLayout and removeViewImmediate, which
     * throw for a view that is not attached.
     */
    private boolean mShowing;

    /**
     * Uses the application context, so the window is not tied to any activity.
     */
    public static EasyWindow<?> with(Application application) {
        return new EasyWindow<>(application);
    }

    public EasyWindow(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mRootLayout = new WindowLayout(context);
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Not focusable, so key input stays with the app below; not touch modal, so touches
        // outside the window reach the windows behind it.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY, and older versions use
        // TYPE_PHONE; both need the overlay permission.
        mWindowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Registered from construction, so the window can be found by tag even before it is shown,
        // until recycle().
        EasyWindowManager.add(this);
    }

    public Context getContext() {
        return mContext;
    }

    public X setContentView(int layoutId) {
        // Replaces any previous content; a later inflate also drops click listeners set on the old
        // views.
        mRootLayout.removeAllViews();
        LayoutInflater.from(mContext).inflate(layoutId, mRootLayout, true);
        return (X) this;
    }

    public ViewGroup getRootLayout() {
        return mRootLayout;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return mWindowParams;
    }

    public X setWindowLocation(int x, int y) {
        return setWindowLocation(Gravity.TOP | Gravity.LEFT, x, y);
    }

    public X setWindowLocation(int gravity, int x, int y) {
        // Before show() this only stores the values, which addView then uses.
        mWindowParams.gravity = gravity;
        mWindowParams.x = x;
        mWindowParams.y = y;
        update();
        return (X) this;
    }

    public X setWindowDraggableRule(AbstractWindowDraggableRule rule) {
        mDraggableRule = rule;
        // A rule set while the window is hidden is started by show() instead.
        if (mShowing && rule != null) {
            rule.start(this);
        }
        return (X) this;
    }

    /** Milliseconds the window stays after show(); 0 keeps it until cancelled. */
    public X setWindowDuration(int duration) {
        mDuration = duration;
        return (X) this;
    }

    public X setWindowTag(String tag) {
        mTag = tag;
        return (X) this;
    }

    public String getWindowTag() {
        return mTag;
    }

    /** Clicks that end a drag of the draggable rule are ignored. */
    public X setOnClickListenerByView(int id, OnClickListener listener) {
        // Views must already be inflated; an id that is not found is skipped without error.
        View view = mRootLayout.findViewById(id);
        if (view != null) {
            view.setOnClickListener(v -> {
                // isTouchMoving is read at click time, so a drag released over the view does not
                // count as a click.
                if (mDraggableRule != null && mDraggableRule.isTouchMoving()) return;
                listener.onClick(this, v);
            });
        }
        return (X) this;
    }

    public X setImageDrawableByImageView(int id, int drawableId) {
        ImageView view = mRootLayout.findViewById(id);
        if (view != null) {
            view.setImageResource(drawableId);
        }
        return (X) this;
    }

    public void setWindowViewVisibility(int visibility) {
        mRootLayout.setVisibility(visibility);
    }

    public int getWindowViewVisibility() {
        return mRootLayout.getVisibility();
    }

    public void show() {
        // A repeated show() only re-applies params and restarts the timer; it never adds the view
        // twice.
        if (mShowing) {
            update();
        } else {
            mWindowManager.addView(mRootLayout, mWindowParams);
            mShowing = true;
        }
        if (mDraggableRule != null) {
            // start() runs on every show, re-reading touch slop and re-installing the same
            // listener.
            mDraggableRule.start(this);
        }
        // Each show restarts the timer: a window with a duration of 3000 shown at t=0 and again at
        // t=2000 is cancelled at t=5000.
        mRootLayout.removeCallbacks(mCancelRunnable);
        if (mDuration > 0) {
            mRootLayout.postDelayed(mCancelRunnable, mDuration);
        }
    }

    public void update() {
        if (mShowing) {
            mWindowManager.updateViewLayout(mRootLayout, mWindowParams);
        }
    }

    public void cancel() {
        // The timer is dropped first, so a pending auto-cancel cannot run after a manual cancel.
        mRootLayout.removeCallbacks(mCancelRunnable);
        if (mShowing) {
            // removeViewImmediate detaches synchronously, so the window can be shown again right
            // away.
            mWindowManager.removeViewImmediate(mRootLayout);
            mShowing = false;
        }
    }

    public void recycle() {
        cancel();
        // After recycle the window can still be shown, but EasyWindowManager no longer finds,
        // cancels or recycles it.
        EasyWindowManager.remove(this);
    }

    /** Hands every touch to the touch listener first, so a drag rule can take over from a child. */
    private static final class WindowLayout extends FrameLayout {
        private View.OnTouchListener mTouchListener;

        WindowLayout(Context context) {
            super(context);
        }

        @Override
        public void setOnTouchListener(View.OnTouchListener listener) {
            super.setOnTouchListener(listener);
            mTouchListener = listener;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning true intercepts: children get CANCEL, and later events go to this view,
            // whose dispatch calls the listener again.
            if (mTouchListener != null && mTouchListener.onTouch(this, ev)) return true;
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With a listener the rest of the gesture must reach this view even if DOWN was not consumed.
            return super.onTouchEvent(event) || mTouchListener != null;
        }
    }
}
