/*
 * Drives a fling of a view over a limited distance, frame by frame, and reports the velocity left
 * when it stops. fling starts an OverScroller from 0 with the given velocity and posts this
 * Runnable for the next animation frame. Each run scrolls the view by the step since the previous
 * frame, capped at the target, then either posts itself again or calls the end listener once and
 * stops. stopFling cancels both the scroller and the pending frame, and fling calls it first, so a
 * new fling replaces a running one along with its listener.
 */
package com.facebook.react.views.scroll.nested;

import android.view.ViewGroup;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

public class ReactScrollFlinger implements Runnable {

    /**
     * Receives the leftover velocity, signed like the target, or 0 when the scroller finished
     * first.
     */
    public interface ReactNestedFlingEndListener {
        void onFlingEnd(float velocity);
    }

    private final ViewGroup view;
    private final OverScroller scroller;
    private final boolean horizontal;
    /**
     * Scroller offset already applied to the view, counted from 0.
     */
    private int lastPosition;
    /**
     * Signed distance the fling may move the view; its sign gives the direction.
     */
    private int targetPosition;
    private ReactNestedFlingEndListener endListener;

    public ReactScrollFlinger(ViewGroup view, boolean horizontal) {
        this.view = view;
        this.scroller = new OverScroller(view.getContext());
        this.horizontal = horizontal;
    }

    public void setFriction(float friction) {
        scroller.setFriction(friction);
    }

    public void fling(float velocity, int dy, ReactNestedFlingEndListener endListener) {
        stopFling();

        this.endListener = endListener;
        this.lastPosition = 0;
        this.targetPosition = dy;

        // The bounds are unlimited so the scroller never stops at the target itself; run does the
        // capping.
        if (horizontal) {
            scroller.fling(0, 0, (int) velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        } else {
            scroller.fling(0, 0, 0, (int) velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        ViewCompat.postOnAnimation(view, this);
    }

    public void stopFling() {
        scroller.forceFinished(true);
        view.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            final int currentPosition = horizontal ? scroller.getCurrX() : scroller.getCurrY();
            final float currentVelocity = scroller.getCurrVelocity();

            // Scroll by the step since the last frame, never past the target
            if (targetPosition >= 0) {
                // For example, a target of 300 with positions 120, 260 and 340 scrolls 120, then
                // 140, then only 40.
                int dy = (currentPosition < targetPosition)
                    ? (currentPosition - lastPosition)
                    : (targetPosition - lastPosition);
                view.scrollBy(horizontal ? dy : 0, horizontal ? 0 : dy);
            } else {
                int dy = (currentPosition > targetPosition)
                    ? (currentPosition - lastPosition)
                    : (targetPosition - lastPosition);
                view.scrollBy(horizontal ? dy : 0, horizontal ? 0 : dy);
            }

            // The fling ends when the target is reached or the scroller has no speed left.
            if (Math.abs(currentPosition) >= Math.abs(targetPosition) || currentVelocity == 0) {
                if (endListener != null) {
                    // getCurrVelocity gives a magnitude, so a negative target gets a negative
                    // result.
                    float outVelocity = (targetPosition < 0) ? -currentVelocity : currentVelocity;
                    endListener.onFlingEnd(outVelocity);
                    // Cleared so the listener fires once per fling.
                    endListener = null;
                }
                stopFling();
            } else {
                lastPosition = currentPosition;
                ViewCompat.postOnAnimation(view, this);
            }
        } else {
            // The scroller has finished on its own, so no velocity is left over.
            if (endListener != null) {
                endListener.onFlingEnd(0);
                endListener = null;
            }
        }
    }
}
