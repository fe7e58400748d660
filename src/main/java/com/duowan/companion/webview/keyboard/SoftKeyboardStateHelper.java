/*
 * Detects when the soft keyboard is shown or hidden by listening to global layout passes of a root
 * view and comparing the root's height with the height of the visible window frame. When that gap
 * crosses the threshold, it flips keyboardVisible and notifies registered listeners, and on
 * opening it records the gap as the keyboard height. The constructor registers the layout
 * listener, and detach, release or the view leaving its window removes it. Only the stored visible
 * flag decides which transition is reported, so setKeyboardVisible can suppress or force the next
 * notification.
 */
package com.duowan.companion.webview.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.yy.mobile.util.log.MLog;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "SoftKeyboardStateHelper";

    /**
     * This is the default smallest height gap, in pixels, that counts as a keyboard; setThreshold
     * overrides it.
     */
    private static final int KEYBOARD_HEIGHT_THRESHOLD = 100;

    /**
     * Listeners are notified in insertion order, duplicates are kept, and null entries are skipped
     * during notification.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
    private boolean keyboardVisible;
    /**
     * Holds the last height sent to listeners on opening; it is not reset when the keyboard
     * closes.
     */
    private int keyboardHeight;
    private View rootView;
    private int threshold = KEYBOARD_HEIGHT_THRESHOLD;

    public SoftKeyboardStateHelper(View activityRootView) {
        this(activityRootView, false);
    }

    /**
     * isOpened seeds the visible flag, so the first layout pass reports only a change away from
     * it. For example, passing true and then seeing a gap below the threshold reports a close.
     */
    public SoftKeyboardStateHelper(View activityRootView, boolean isOpened) {
        this.rootView = activityRootView;
        this.keyboardVisible = isOpened;

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // When the view detaches from its window, this removes both itself and the layout
        // listener; the attach callback does nothing.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                v.getViewTreeObserver().removeOnGlobalLayoutListener(SoftKeyboardStateHelper.this);
            }
        });
        MLog.logInfo(TAG, "init activityRootView:" + activityRootView);
    }

    private void notifyKeyboardClosed() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardClosed();
            }
        }
    }

    /**
     * The height is stored before listeners run, so a listener that calls getKeyboardHeight
     * already sees the new value.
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
        // A listener added twice is notified twice per change.
        listeners.add(listener);
    }

    /**
     * Unlike detach, this also drops every registered listener; rootView is nulled even when the
     * observer check fails.
     */
    public void release() {
        listeners.clear();
        if (rootView != null && rootView.getViewTreeObserver() != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        rootView = null;
    }


    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Removes only the layout listener and keeps registered listeners; a second call does nothing
     * because rootView is then null.
     */
    public void detach() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rootView = null;
        }
    }

    public void removeListener(SoftKeyboardStateListener listener) {
        // Only the first matching occurrence is removed.
        listeners.remove(listener);
    }

    public void setKeyboardVisible(boolean isVisible) {
        // Changes the flag without notifying anyone, which changes which transition the next
        // layout pass can report.
        keyboardVisible = isVisible;
    }

    /**
     * The new value applies from the next layout pass.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onGlobalLayout() {
        // If the frame lookup below throws, r stays all zeros, so heightDiff becomes the full root
        // height.
        final Rect r = new Rect();
        try {
            rootView.getWindowVisibleDisplayFrame(r);
        }catch (Throwable e){
            MLog.logExceptionError(TAG, e);
        }
        try {
            // For example, a root height of 2000 with a visible frame from top 0 to bottom 1200
            // gives 800, which is above 100, so an open is reported with height 800. A frame
            // bottom of 1950 gives 50, which reports a close if the keyboard was visible.
            final int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
            // A gap exactly equal to the threshold changes nothing in either direction.
            if (!keyboardVisible && heightDiff > threshold) {
                // if more than threshold pixels, it's probably a keyboard...
                keyboardVisible = true;
                notifyKeyboardOpened(heightDiff);
            } else if (keyboardVisible && heightDiff < threshold) {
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
