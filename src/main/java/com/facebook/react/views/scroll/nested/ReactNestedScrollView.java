/*
 * A vertical ScrollView that takes part in nested scrolling both as a child, passing drags and
 * flings up to an enclosing scrollable, and as a parent, taking them from a scrollable inside it.
 * As a child, each direction follows its own ReactNestedMode: forward for positive dy (toward the
 * content end) and backward for negative dy. The mode chooses whether this view moves first, the
 * parent moves first, or both move together. As a parent, it consumes a drag or fling itself until
 * it reaches its end in that direction, then leaves the rest to the inner view. Flings that must
 * stop at this view's edge run through a ReactScrollFlinger, whose end callback hands the leftover
 * velocity on. A new touch or detaching from the window cancels it.
 */
package com.facebook.react.views.scroll.nested;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild3;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;

public class ReactNestedScrollView extends ScrollView implements NestedScrollingParent3, NestedScrollingChild3 {

    /**
     * Rule for scrolls and flings with positive dy, toward the bottom. NONE keeps them out of the
     * parent's reach, and together with a NONE backward mode it turns off nested scrolling as a
     * child.
     */
    private ReactNestedMode forwardNestedMode = ReactNestedMode.NONE;
    /**
     * Same rule for negative dy, toward the top.
     */
    private ReactNestedMode backwardNestedMode = ReactNestedMode.NONE;

    /**
     * Tracks the nested scroll this view has accepted as a parent from an inner scrollable.
     */
    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);

    /**
     * Passes scroll and fling events up to the enclosing nested-scrolling parent, if there is one.
     */
    private final NestedScrollingChildHelper childHelper;

    /**
     * Vertical flinger for flings that must stop at this view's top or bottom and then pass the
     * leftover velocity on.
     */
    private final ReactScrollFlinger flinger = new ReactScrollFlinger(this, false);

    public ReactNestedScrollView(Context context) {
        this(context, null);
    }

    public ReactNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ReactNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public ReactNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        childHelper = new NestedScrollingChildHelper(this);
    }

    /**
     * Also used by the SELF_FIRST fling callbacks to pass leftover velocity to the parent.
     */
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Decides, before this view flings, whether the fling belongs to this view, the parent, or
     * both. A true result tells the caller the fling is already handled, so this view should not
     * start its own.
     */
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        // A fling with no vertical part is only reported to the parent, and this view never claims
        // it.
        if (velocityY == 0) {
            childHelper.dispatchNestedPreFling(velocityX, velocityY);
            return false;
        }

        if (velocityY > 0) {
            switch (forwardNestedMode) {
                case NONE:
                    break;
                case SELF_FIRST:
                    int endDiff = getBottomScrollDistance();
                    // Already at the bottom, so the parent alone decides whether to take the
                    // fling.
                    if (endDiff <= 0) {
                        return childHelper.dispatchNestedPreFling(0, velocityY);
                    }
                    // Fling this view to its end first, then hand the remaining velocity to the parent
                    flinger.fling(velocityY, endDiff, velocity -> {
                        // Zero velocity means the flinger ran out of speed before the end, so
                        // there is nothing to pass on. Otherwise a short nested scroll is opened
                        // just to deliver the fling.
                        if (velocity != 0) {
                            startNestedScroll(SCROLL_AXIS_VERTICAL, 0);
                            dispatchNestedFling(0, velocity, false);
                            stopNestedScroll();
                        }
                    });
                    // Claimed, so the caller does not start a second fling of this view.
                    return true;
                case PARENT_FIRST:
                    // The parent's answer decides; if it takes the fling, this view stays still.
                    return childHelper.dispatchNestedPreFling(0, velocityY);
                case PARALLEL:
                    // The parent flings alongside, and the false result below lets this view fling
                    // too.
                    childHelper.dispatchNestedFling(0, velocityY, false);
                    break;
            }
        } else {
            switch (backwardNestedMode) {
                case NONE:
                    break;
                case SELF_FIRST:
                    // startDiff is minus scrollY, so zero means the view is already at its top.
                    int startDiff = getTopScrollDistance();
                    if (startDiff >= 0) {
                        return childHelper.dispatchNestedPreFling(0, velocityY);
                    }
                    // Fling this view to its top first, then hand the remaining velocity to the parent
                    flinger.fling(velocityY, startDiff, velocity -> {
                        if (velocity != 0) {
                            startNestedScroll(SCROLL_AXIS_VERTICAL, 0);
                            dispatchNestedFling(0, velocity, false);
                            stopNestedScroll();
                        }
                    });
                    return true;
                case PARENT_FIRST:
                    return childHelper.dispatchNestedPreFling(0, velocityY);
                case PARALLEL:
                    childHelper.dispatchNestedFling(0, velocityY, false);
                    break;
            }
        }
        return false;
    }

    /**
     * Type 0 is a touch-driven scroll.
     */
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {
        return this.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0);
    }

    /**
     * Decides how much of a drag of dy to offer the parent before this view scrolls. Only
     * PARENT_FIRST returns the parent's result, so in every other mode the caller gets false.
     */
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        if (dy == 0) {
            // Movement with no vertical part is passed through to the parent with dy set to 0.
            childHelper.dispatchNestedPreScroll(dx, 0, consumed, offsetInWindow, type);
            return false;
        }
        int temp;
        if (dy > 0) {
            switch (forwardNestedMode) {
                case NONE:
                    break;
                case SELF_FIRST:
                    int endDiff = getBottomScrollDistance();
                    // Only the part past this view's end goes to the parent. With endDiff 30 and
                    // dy 50 the parent is offered 20; with endDiff 80 it is offered 0.
                    temp = (endDiff >= dy) ? 0 : (dy - endDiff);
                    childHelper.dispatchNestedPreScroll(0, temp, consumed, offsetInWindow, type);
                    // Together with the false result, this reports nothing consumed, so the
                    // parent's share does not shorten this view's own move.
                    if (consumed != null && consumed.length >= 2) {
                        consumed[1] = 0;
                    }
                    break;
                case PARENT_FIRST:
                    // The parent moves first, and its result and consumed values let the caller
                    // scroll this view by only the rest.
                    return childHelper.dispatchNestedPreScroll(0, dy, consumed, offsetInWindow, type);
                case PARALLEL:
                    // Both the parent and this view move by the full dy.
                    childHelper.dispatchNestedPreScroll(0, dy, consumed, offsetInWindow, type);
                    if (consumed != null) {
                        consumed[1] = 0;
                    }
                    break;
            }
        } else {
            switch (backwardNestedMode) {
                case NONE:
                    break;
                case SELF_FIRST:
                    int startDiff = getTopScrollDistance();
                    // Mirrors the forward case with negative numbers. scrollY 10 gives startDiff
                    // -10, so dy -25 offers -15 to the parent and dy -5 offers 0.
                    temp = (startDiff <= dy) ? 0 : (dy - startDiff);
                    childHelper.dispatchNestedPreScroll(0, temp, consumed, offsetInWindow, type);
                    if (consumed != null && consumed.length >= 2) {
                        consumed[1] = 0;
                    }
                    break;
                case PARENT_FIRST:
                    return childHelper.dispatchNestedPreScroll(0, dy, consumed, offsetInWindow, type);
                case PARALLEL:
                    childHelper.dispatchNestedPreScroll(0, dy, consumed, offsetInWindow, type);
                    if (consumed != null) {
                        consumed[1] = 0;
                    }
                    break;
            }
        }
        return false;
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type, @NonNull int[] consumed) {
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    /**
     * Reports the axes of the nested scroll accepted as a parent, not this view's own.
     */
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    public boolean hasNestedScrollingParent(int type) {
        return childHelper.hasNestedScrollingParent(type);
    }

    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        childHelper.onDetachedFromWindow();
        // Ends any running flinger so no frame callback keeps scrolling a view that is no longer
        // attached.
        stopFlinger();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A new touch cancels a running flinger. Its end callback is dropped with it, so a fling
        // stopped by the finger never hands velocity on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopFlinger();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The inner view left the fling unconsumed. The fling goes to this view's parent flagged as
     * consumed, this view flings by the same velocity, and true reports it as taken.
     */
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        if (!consumed) {
            dispatchNestedFling(0, velocityY, true);
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    /**
     * Before an inner view flings, this view flings itself to its edge in that direction, then
     * passes the leftover velocity to the inner view. True stops the inner view from flinging now;
     * at the edge it returns false and the inner view flings as usual.
     */
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        if (velocityY == 0) return false;

        if (velocityY > 0) {
            int endDiff = getBottomScrollDistance();
            if (endDiff > 0) {
                flinger.fling(velocityY, endDiff, flingVelocity -> {
                    if (flingVelocity != 0) {
                        // Targets that are not a ScrollView receive no leftover velocity.
                        if (target instanceof ScrollView) {
                            ((ScrollView) target).fling((int) flingVelocity);
                        }
                    }
                });
                return true;
            }
        } else {
            int startDiff = getTopScrollDistance();
            if (startDiff < 0) {
                flinger.fling(velocityY, startDiff, flingVelocity -> {
                    if (flingVelocity != 0) {
                        if (target instanceof ScrollView) {
                            ((ScrollView) target).fling((int) flingVelocity);
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, 0);
    }

    /**
     * Before an inner view scrolls, this view takes as much of dy as it can still move. With
     * endDiff 15 and dy 40 it scrolls 15 and reports consumed[1] as 15, leaving 25 for the inner
     * view; at the edge it consumes nothing.
     */
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0) {
            int endDiff = getBottomScrollDistance();
            if (endDiff <= 0) return;
            dy = (endDiff < dy) ? endDiff : dy;
            consumed[1] = dy;
            scrollBy(0, dy);
        } else if (dy < 0) {
            int startDiff = getTopScrollDistance();
            if (startDiff >= 0) return;
            // Negative values: startDiff -15 and dy -40 give -15, the larger of the two.
            dy = (startDiff > dy) ? startDiff : dy;
            consumed[1] = dy;
            scrollBy(0, dy);
        }
    }

    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        this.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
    }

    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        this.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, null);
    }

    /**
     * Scroll the inner view could not use is passed straight to this view's own parent; this view
     * does not scroll by it.
     */
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type, consumed);
    }

    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        this.onNestedScrollAccepted(child, target, axes, 0);
    }

    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        // Starts this view's own nested scroll as a child, so later events from the inner view can
        // be forwarded to the parent with the same type.
        startNestedScroll(SCROLL_AXIS_VERTICAL, type);
    }

    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        return this.onStartNestedScroll(child, target, axes, 0);
    }

    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts any nested scroll with a vertical component, whatever its type or the nested
        // modes.
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    public void onStopNestedScroll(@NonNull View target) {
        this.onStopNestedScroll(target, 0);
    }

    public void onStopNestedScroll(@NonNull View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
        // Ends the nested scroll this view opened as a child in onNestedScrollAccepted.
        stopNestedScroll(type);
    }

    public void setForwardNestedMode(ReactNestedMode forwardNestedMode) {
        this.forwardNestedMode = forwardNestedMode;
        // Nested scrolling as a child stays on only while at least one direction has a mode other
        // than NONE.
        this.childHelper.setNestedScrollingEnabled((this.forwardNestedMode != ReactNestedMode.NONE) || (this.backwardNestedMode != ReactNestedMode.NONE));
    }

    public void setBackwardNestedMode(ReactNestedMode backwardNestedMode) {
        this.backwardNestedMode = backwardNestedMode;
        this.childHelper.setNestedScrollingEnabled((this.forwardNestedMode != ReactNestedMode.NONE) || (this.backwardNestedMode != ReactNestedMode.NONE));
    }

    public void setNestedModes(ReactNestedMode forwardNestedMode, ReactNestedMode backwardNestedMode) {
        this.forwardNestedMode = forwardNestedMode;
        this.backwardNestedMode = backwardNestedMode;
        this.childHelper.setNestedScrollingEnabled((this.forwardNestedMode != ReactNestedMode.NONE) || (this.backwardNestedMode != ReactNestedMode.NONE));
    }

    /**
     * Affects only the flinger's edge-limited flings, not the ScrollView's own fling.
     */
    public void setFriction(float friction) {
        flinger.setFriction(friction);
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    public boolean startNestedScroll(int axes) {
        // Requests without a vertical axis are refused here; the typed overload below has no such
        // check.
        if ((axes & SCROLL_AXIS_VERTICAL) == 0) return false;
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return childHelper.startNestedScroll(axes, type);
    }

    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public void stopNestedScroll(int type) {
        childHelper.stopNestedScroll(type);
    }

    /**
     * Pixels this view can still scroll down, from the bottom of the visible area to the bottom of
     * the last child, never below 0, and 0 with no child. For example, child bottom 2000, scrollY
     * 1200 and height 600 give 200.
     */
    private int getBottomScrollDistance() {
        int childCount = getChildCount();
        if (childCount <= 0) return 0;
        int bottom = getChildAt(childCount - 1).getBottom();
        int height = getHeight();
        int scrollY = getScrollY();
        return Math.max((bottom - (scrollY + height)), 0);
    }

    private int getTopScrollDistance() {
        // Zero or negative: the distance to the top as a negative scroll, so scrollY 300 gives
        // -300.
        return -getScrollY();
    }

    private void stopFlinger() {
        flinger.stopFling();
    }
}
