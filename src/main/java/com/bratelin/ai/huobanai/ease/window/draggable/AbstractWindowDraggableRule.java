/*
 * Base for rules that move an EasyWindow by touch. start() binds the rule to a window and installs
 * it as the root layout's touch listener. At every DOWN, onTouch records the offset between where
 * the window really is on screen and its params. It then hands each event to the subclass's
 * onDragWindow. Subclasses get positions from the screen and view helpers, move the window with
 * updateLocation and report isTouchMoving, which EasyWindow reads to drop the click that ends a
 * drag.
 */
package com.bratelin.ai.huobanai.ease.window.draggable;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bratelin.ai.huobanai.ease.window.EasyWindow;

/**
 * Receives every touch of a shown window's root layout (before its children) through onDragWindow;
 * returning true there takes the gesture away from the children.
 */
public abstract class AbstractWindowDraggableRule implements View.OnTouchListener {

    private EasyWindow<?> mWindow;
    private ViewGroup mRootLayout;
    private int mTouchSlop;
    private int mWindowInvisibleWidth;
    private int mWindowInvisibleHeight;

    public void start(EasyWindow<?> window) {
        mWindow = window;
        mRootLayout = window.getRootLayout();
        // Scaled for the window's context; isFingerMove compares moves against it.
        mTouchSlop = ViewConfiguration.get(window.getContext()).getScaledTouchSlop();
        mRootLayout.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The window is still at DOWN, so the gap between its screen position and its params is
            // the part of the screen it cannot reach (e.g. the status bar).
            WindowManager.LayoutParams params = mWindow.getWindowParams();
            // Example: params y 0 with the root at screen y 63 gives an invisible height of 63.
            mWindowInvisibleWidth = getViewOnScreenX() - params.x;
            mWindowInvisibleHeight = getViewOnScreenY() - params.y;
        }
        return onDragWindow(mWindow, mRootLayout, event);
    }

    public abstract boolean isTouchMoving();

    public abstract boolean onDragWindow(EasyWindow<?> window, ViewGroup windowRootLayout, MotionEvent event);

    public int getWindowInvisibleWidth() {
        return mWindowInvisibleWidth;
    }

    public int getWindowInvisibleHeight() {
        return mWindowInvisibleHeight;
    }

    public int getViewOnScreenX() {
        int[] location = new int[2];
        mRootLayout.getLocationOnScreen(location);
        return location[0];
    }

    public int getViewOnScreenY() {
        int[] location = new int[2];
        mRootLayout.getLocationOnScreen(location);
        return location[1];
    }

    /** Screen width in px. */
    public int getWindowWidth() {
        return mRootLayout.getResources().getDisplayMetrics().widthPixels;
    }

    public int getWindowViewWidth() {
        return mRootLayout.getWidth();
    }

    public boolean isSupportMoveOffScreen() {
        // Subclasses may override this; the base rule reports false.
        return false;
    }

    public void updateLocation(float x, float y) {
        // The casts truncate, so 12.9 becomes 12; setWindowLocation also resets gravity to
        // top-left.
        mWindow.setWindowLocation((int) x, (int) y);
    }

    public boolean isFingerMove(float downX, float upX, float downY, float upY) {
        // A move counts only when one axis exceeds the slop: with a slop of 8, a 5 by 7 px move is
        // not a finger move, but 9 px on one axis is.
        return Math.abs(downX - upX) > mTouchSlop || Math.abs(downY - upY) > mTouchSlop;
    }
}
