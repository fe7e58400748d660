/*
 * Resizes an activity's content child to the visible window area, so a soft keyboard shrinks the
 * layout instead of covering it. assistActivity takes the first child of the content frame and
 * creates an instance for it. The constructor defers two steps through post: registering a global
 * layout listener and capturing the child's LayoutParams. On each layout pass the listener
 * recomputes the usable height and, only when it changed, writes it into those params and requests
 * a layout.
 */
package com.duowan.companion.webview.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.yy.mobile.util.log.MLog;

public class AndroidBug5497Workaround {
    private static final String TAG = "AndroidBug";

    /**
     * To use this class, invoke assistActivity() on an Activity that already has its content view set.
     */
    public static void assistActivity(Activity activity) {
        // If the content frame is not found, getChildAt throws NullPointerException, which is
        // caught and logged, and no listener is installed.
        try {
            assistView(((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0));
        } catch (NullPointerException e) {
            MLog.logDebugMessage(TAG, "HUAWEI Android10 Activity优化得太快了，导致android.R.id.content为空");
        }
    }

    public static void assistView(View view) {
        // The caller keeps no reference; the instance stays reachable through the listener it
        // registers.
        new AndroidBug5497Workaround(view);
    }

    private View contentView;
    /**
     * Usable height at the last adjustment; it starts at 0, so the first layout pass with a
     * non-zero height always adjusts.
     */
    private int lastHeight;
    private ViewGroup.LayoutParams frameLayoutParams;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjustLayoutHeight();
        }
    };

    private AndroidBug5497Workaround(View contentView) {
        if (contentView != null) {
            this.contentView = contentView;
            // Deferred to the view's message queue; until this runs, frameLayoutParams is null and
            // adjustLayoutHeight returns early.
            this.contentView.post(new Runnable() {
                @Override
                public void run() {
                    AndroidBug5497Workaround.this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    AndroidBug5497Workaround.this.frameLayoutParams = AndroidBug5497Workaround.this.contentView.getLayoutParams();
                }
            });
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getRootView().getWindowVisibleDisplayFrame(r);
        int contentTopPadding = contentView.getTop();
        MLog.logInfo(TAG, "rect: " + r + ", contentTopPadding: " + contentTopPadding);
        // Visible frame bottom minus the view's top offset, e.g. bottom 1200 and top 80 give 1120.
        return r.bottom - contentTopPadding;
    }

    private void adjustLayoutHeight() {
        int usableHeight = computeUsableHeight();
        if (frameLayoutParams == null) {
            MLog.logError(TAG, "frameLayoutParams is null");
            return;
        }

        int frameLayoutHeight = frameLayoutParams.height;
        if (usableHeight != lastHeight) {
            int rootViewHeight = (contentView.getRootView()).getHeight();
            int heightDifference = rootViewHeight - usableHeight;
            // Root 2000 and usable 1100 give a difference of 900 > 500, so the keyboard branch
            // applies; usable 1900 gives 100, so the other branch applies. Root minus difference
            // equals usable height, so both branches set 1100 or 1900.
            if (heightDifference > (rootViewHeight / 4)) {
                // keyboard shown, shrink the content view's height by the height of the keyboard
                frameLayoutParams.height = rootViewHeight - heightDifference;
            } else {
                // keyboard hidden
                frameLayoutParams.height = usableHeight;
            }
            contentView.requestLayout();
            // Recorded only after a change, so a later pass with the same height skips
            // requestLayout and the relayout it would trigger.
            lastHeight = usableHeight;
        }
    }
}
