/*
 * Detects when the soft keyboard is shown or hidden from global layout passes, using the gap
 * between a root height captured on the first pass and the bottom edge of the visible window
 * frame. A gap above 150 pixels while hidden flips keyboardVisible to true and notifies listeners
 * with the gap as the keyboard height. A gap below 150 while visible reports a close. The
 * constructor adds the layout listener, and the top of the visible frame plays no part in the
 * calculation.
 */
package com.duowan.companion.webview.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.yy.mobile.util.log.MLog;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelperForRn implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "SoftKeyboardStateHelper";


    /**
     * Listeners are notified in insertion order, duplicates are kept, and null entries are
     * skipped.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
    private final View rootView;
    private boolean keyboardVisible;
    private int keyboardHeight;
    /**
     * This is the root view's height from the first layout pass, and every later pass reuses it
     * even if the root is resized.
     */
    private int rootHeight;
    private boolean rootHeightCaptured = false;

    public SoftKeyboardStateHelperForRn(View activityRootView) {
        this(activityRootView, false);
    }

    /**
     * isOpened seeds the visible flag, so passing true means the first reportable change is a
     * close.
     */
    public SoftKeyboardStateHelperForRn(View activityRootView, boolean isOpened) {
        rootView = activityRootView;
        keyboardVisible = isOpened;

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void notifyKeyboardClosed() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardClosed();
            }
        }
    }

    /**
     * The height is stored before listeners run, so getKeyboardHeight already returns it inside
     * the callbacks.
     */
    private void notifyKeyboardOpened(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardOpened(keyboardHeight);
            }
        }
    }

    public void addListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void removeListener(SoftKeyboardStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Changes the flag without notifying anyone.
     */
    public void setKeyboardVisible(boolean isVisible) {
        keyboardVisible = isVisible;
    }

    @Override
    public void onGlobalLayout() {
        // the root height is captured once, on the first layout pass
        if(!rootHeightCaptured){
            // This is captured before the frame lookup, so a failing lookup still leaves a
            // baseline in place.
            rootHeight = rootView.getRootView().getHeight();
            rootHeightCaptured = true;
        }
        // If the frame lookup throws, r.bottom stays 0 and the gap equals the captured root
        // height.
        final Rect r = new Rect();
        try {
            rootView.getWindowVisibleDisplayFrame(r);
        }catch (Throwable e){
            MLog.logExceptionError(TAG, e);
        }
        try {
            // For example, a root height of 2000 with a frame bottom of 1300 gives 700, which is
            // over 150, so an open with height 700 is reported. A frame bottom of 1900 gives 100,
            // which reports a close when the keyboard was visible.
            final int heightDiff = rootHeight - r.bottom;
            // A gap of exactly 150 leaves the state unchanged.
            if (!keyboardVisible && heightDiff > 150) {
                // if more than 150 pixels, it's probably a keyboard...
                keyboardVisible = true;
                notifyKeyboardOpened(heightDiff);
            } else if (keyboardVisible && heightDiff < 150) {
                keyboardVisible = false;
                notifyKeyboardClosed();
            }
        }catch (Throwable e){
            MLog.logExceptionError(TAG, e);
        }
    }

    public static interface SoftKeyboardStateListener {
        public void onKeyboardOpened(int keyboardHeightInPx);

        public void onKeyboardClosed();
    }

}
