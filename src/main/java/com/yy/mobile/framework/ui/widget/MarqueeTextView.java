/*
 * Keeps marquee scrolling running by reporting focus whenever marquee is enabled and by ignoring
 * focus losses, with an option to drop all touch handling and a listener that swallows long
 * presses.
 */
package com.yy.mobile.framework.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yy.mobile.util.log.MLog;

/**
 * 跑马灯TextView
 */
public class MarqueeTextView extends TextView {
    private static final String TAG = "MarqueeTextView";

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returning true marks long presses as handled, so no further long-press handling runs.
        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private boolean touchEnabled = true;

    public void disableTouch(){
        touchEnabled = false;
    }

    @Override
    public boolean isFocused() {
        // TextView scrolls a marquee only while it reports focus, so this returns the marquee flag
        // instead of real focus.
        return marqueeEnabled;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        // Only focus gains reach TextView, so losing focus never stops the scroll;
        // onWindowFocusChanged below does the same.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After disableTouch every event is reported unhandled and never reaches TextView; no call
        // turns it back on.
        if(touchEnabled)
            return super.onTouchEvent(event);
        else
            return false;
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    @Override
    public boolean performLongClick() {
        try {
            // Any Throwable from the long-click chain is logged and the press is reported as not
            // handled.
            return super.performLongClick();
        } catch (Throwable e) {
            MLog.logExceptionError(TAG, e);
        }
        return false;
    }

    private boolean marqueeEnabled = true;

    /**控制默认跑马灯
     * @param enable
     */
    public void setMarquee(boolean enable) {
        marqueeEnabled= enable;
        this.setFocusable(enable);
        this.setFocusableInTouchMode(enable);
        this.setHorizontallyScrolling(enable);
    }
};
