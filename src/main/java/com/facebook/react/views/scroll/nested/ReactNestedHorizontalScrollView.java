/*
 * A horizontal scroll view that takes part in androidx nested scrolling in two roles: as a child,
 * it relays its own scrolls and flings to an ancestor; as a parent, it absorbs horizontal deltas
 * and flings from a nested descendant. Two modes, one for positive (rightward) movement and one
 * for negative, decide how outgoing pre-scroll and pre-fling events are split between this view
 * and its ancestor. Incoming events from a descendant ignore those modes: this view scrolls or
 * flings to its own edge first and passes the rest on. Edge distances come from the scroll
 * position and the last child's right edge. A shared scrollFlinger runs the edge-bounded flings,
 * and a touch-down or detaching from the window stops it.
 */
package com.facebook.react.views.scroll.nested;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild3;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

/**
 * Implementing the typed (touch and non-touch) interface versions means the untyped overloads
 * further down just fill in TYPE_TOUCH.
 */
public class ReactNestedHorizontalScrollView extends HorizontalScrollView implements NestedScrollingParent3, NestedScrollingChild3 {
    /**
     * Records the axes accepted from a nested descendant, which getNestedScrollAxes reads back.
     */
    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    /**
     * Talks to the nearest nested-scrolling ancestor, and its enabled state is recomputed from the
     * two modes by each mode setter.
     */
    private final NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);

    /**
     * Applies to positive dx or velocityX, that is, content moving toward its right end; the
     * backward mode applies to negative values.
     */
    private ReactNestedMode forwardNestedMode = ReactNestedMode.NONE;
    private ReactNestedMode backwardNestedMode = ReactNestedMode.NONE;

    /**
     * Runs flings bounded by a remaining distance and reports leftover through a listener; it is
     * shared by the outgoing and incoming fling paths and stopped on touch-down and on detach.
     */
    private final ReactScrollFlinger scrollFlinger = new ReactScrollFlinger(this, false);

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return childHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    /**
     * Returns the pixels left to scroll right, measured to the last child's right edge and clamped
     * at 0, and returns 0 with no children. Example: right edge 1000, width 400 and scrollX 500
     * give 1000 - 900 = 100.
     */
    private int getRightScrollRemaining() {
        int childCount = this.getChildCount();
        if (childCount <= 0) {
            return 0;
        }

        int childWidth = this.getChildAt(childCount - 1).getRight();
        int viewpWidth = this.getWidth();
        int scrollX = this.getScrollX();
        return Math.max(childWidth - (scrollX + viewpWidth), 0);
    }

    /**
     * Signed like a leftward dx, so the value is 0 or negative: scrollX 120 gives -120, letting
     * callers compare it directly with negative dx or velocities.
     */
    private int getLeftScrollRemaining() {
        return -(this.getScrollX());
    }

    /**
     * Nested scrolling through childHelper is enabled whenever at least one direction is not NONE.
     */
    public void setNestedModes(ReactNestedMode forward, ReactNestedMode backward) {
        this.forwardNestedMode = forward;
        this.backwardNestedMode = backward;
        this.childHelper.setNestedScrollingEnabled(
                forward != ReactNestedMode.NONE || backward != ReactNestedMode.NONE);
    }

    @Override
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type, @NonNull int[] consumed) {
        this.childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    private void stopFlinging() {
        scrollFlinger.stopFling();
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        // A purely vertical delta is forwarded as is and reported unconsumed, with no mode
        // applied.
        if (dx == 0) {
            this.childHelper.dispatchNestedPreScroll(0, dy, consumed, offsetInWindow, type);
            return false;
        }

        boolean ret;
        int remaining;
        if (dx > 0) {
            switch (this.forwardNestedMode) {
                case SELF_FIRST:
                    // Only the part of dx beyond this view's right edge goes to the ancestor:
                    // remaining 40 with dx 50 sends 10, and dx 30 sends 0. The vertical entry is
                    // cleared, and false is returned regardless of what the ancestor consumed.
                    remaining = this.getRightScrollRemaining();
                    int rest = remaining >= dx ? 0 : dx - remaining;
                    this.childHelper.dispatchNestedPreScroll(rest, 0, consumed, offsetInWindow, type);
                    if (consumed != null && consumed.length >= 2) {
                        consumed[1] = 0;
                    }
                    ret = false;
                    break;
                case PARENT_FIRST:
                    // The ancestor sees the whole dx first, and the helper's answer about whether
                    // it consumed any is returned.
                    ret = this.childHelper.dispatchNestedPreScroll(dx, 0, consumed, offsetInWindow, type);
                    break;

                case PARALLEL:
                    // The ancestor is offered the full dx, but false reports nothing consumed, so
                    // the caller keeps its whole delta as well.
                    this.childHelper.dispatchNestedPreScroll(dx, 0, consumed, offsetInWindow, type);
                    if (consumed != null) {
                        consumed[1] = 0;
                    }
                    ret = false;
                    break;
                // These modes keep the delta away from the ancestor entirely.
                case SELF_ONLY:
                case NONE:
                default:
                    ret = false;
                    break;
            }
        } else {
            switch (this.backwardNestedMode) {
                case SELF_FIRST:
                    // Mirrors the forward case with non-positive values: scrollX 30 gives
                    // remaining -30, so dx -50 sends -20 to the ancestor and dx -10 sends 0.
                    remaining = this.getLeftScrollRemaining();
                    int rest = remaining <= dx ? 0 : dx - remaining;
                    this.childHelper.dispatchNestedPreScroll(rest, 0, consumed, offsetInWindow, type);
                    if (consumed != null && consumed.length >= 2) {
                        consumed[1] = 0;
                    }
                    ret = false;
                    break;
                case PARENT_FIRST:
                    ret = this.childHelper.dispatchNestedPreScroll(dx, 0, consumed, offsetInWindow, type);
                    break;

                case PARALLEL:
                    this.childHelper.dispatchNestedPreScroll(dx, 0, consumed, offsetInWindow, type);
                    if (consumed != null) {
                        consumed[1] = 0;
                    }
                    ret = false;
                    break;
                case SELF_ONLY:
                case NONE:
                default:
                    ret = false;
                    break;
            }

        }
        return ret;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        // As in the pre-scroll path, a zero horizontal velocity is forwarded unchanged and
        // reported unconsumed.
        if (velocityX == 0) {
            this.childHelper.dispatchNestedPreFling(velocityX, velocityY);
            return false;
        }

        boolean consumed;
        int remaining;
        if (velocityX > 0) {
            switch (forwardNestedMode) {
                case SELF_FIRST:
                    // At the right edge the ancestor decides. Otherwise this view flings itself up
                    // to remaining and returns true, so the caller does not fling again.
                    remaining = this.getRightScrollRemaining();
                    if (remaining <= 0) {
                        consumed = this.childHelper.dispatchNestedPreFling(velocityX, 0);
                    } else {
                        scrollFlinger.fling(velocityX, remaining, new ReactScrollFlinger.ReactNestedFlingEndListener() {
                            @Override
                            public void onFlingEnd(float rest) {
                                // The listener treats rest as a velocity: a nonzero leftover opens
                                // a short touch-type nested scroll just to deliver it to the
                                // ancestor as an unconsumed fling, then closes it.
                                if (rest != 0) {
                                    ReactNestedHorizontalScrollView.this.startNestedScroll(View.SCROLL_AXIS_HORIZONTAL, ViewCompat.TYPE_TOUCH);
                                    ReactNestedHorizontalScrollView.this.dispatchNestedFling(rest, 0, false);
                                    ReactNestedHorizontalScrollView.this.stopNestedScroll();
                                }
                            }
                        });
                        consumed = true;
                    }
                    break;
                case PARENT_FIRST:
                    // The ancestor's pre-fling answer is returned as is.
                    consumed = this.childHelper.dispatchNestedPreFling(velocityX, 0);
                    break;
                case SELF_ONLY:
                    consumed = false;
                    break;
                case PARALLEL:
                    // The ancestor is told of the fling as unconsumed, while false reports it
                    // unconsumed here too.
                    childHelper.dispatchNestedFling(velocityX, 0, false);
                    consumed = false;
                    break;
                case NONE:
                default:
                    consumed = false;
                    break;
            }
        } else {
            switch (backwardNestedMode) {
                case SELF_FIRST:
                    remaining = this.getLeftScrollRemaining();
                    // Remaining is 0 or negative, so 0 means scrollX sits at the left edge and the
                    // ancestor decides; otherwise this view flings left toward that edge.
                    if (remaining >= 0) {
                        consumed = this.childHelper.dispatchNestedPreFling(velocityX, 0);
                    } else {
                        scrollFlinger.fling(velocityX, remaining, new ReactScrollFlinger.ReactNestedFlingEndListener() {
                            @Override
                            public void onFlingEnd(float rest) {
                                if (rest != 0) {
                                    ReactNestedHorizontalScrollView.this.startNestedScroll(View.SCROLL_AXIS_HORIZONTAL, ViewCompat.TYPE_TOUCH);
                                    ReactNestedHorizontalScrollView.this.dispatchNestedFling(rest, 0, false);
                                    ReactNestedHorizontalScrollView.this.stopNestedScroll();
                                }
                            }
                        });
                        consumed = true;
                    }
                    break;
                case PARENT_FIRST:
                    consumed = this.childHelper.dispatchNestedPreFling(velocityX, 0);
                    break;
                case SELF_ONLY:
                    consumed = false;
                    break;
                case PARALLEL:
                    childHelper.dispatchNestedFling(velocityX, 0, false);
                    consumed = false;
                    break;
                case NONE:
                default:
                    consumed = false;
                    break;
            }
        }

        return consumed;
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Lets the helper drop its nested-scroll state, then stops scrollFlinger.
        this.childHelper.onDetachedFromWindow();
        stopFlinging();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A new touch-down halts a running scrollFlinger fling before the normal intercept logic
        // runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopFlinging();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // A descendant fling that the descendant did not consume is reported upward as consumed by
        // this view, then this view flings itself with the horizontal velocity; velocityY is
        // dropped.
        if (!consumed) {
            dispatchNestedFling(velocityX, 0, true);
            this.fling((int) velocityX);
            return true;
        }

        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        // Called in the parent role before the descendant flings, and the modes are not consulted
        // here.
        if (velocityX == 0) {
            return false;
        }

        // Returning true claims the fling for this view; returning false at the right edge leaves
        // it to the descendant.
        if (velocityX > 0) {
            int remaining = this.getRightScrollRemaining();
            if (remaining > 0) {
                // Once this view has flung to its edge, the remaining velocity goes to the nested child
                this.scrollFlinger.fling(velocityX, remaining, new ReactScrollFlinger.ReactNestedFlingEndListener() {
                    @Override
                    public void onFlingEnd(float rest) {
                        if (rest != 0) {
                            // Only a HorizontalScrollView target receives the leftover; any other
                            // target's share is dropped.
                            if (target instanceof HorizontalScrollView) {
                                ((HorizontalScrollView) target).fling((int) rest);
                            }
                        }
                    }
                });
                return true;
            } else {
                return false;
            }
        } else {
            // Remaining below 0 means there is room to move left, using the same non-positive sign
            // as the negative velocity.
            int remaining = this.getLeftScrollRemaining();
            if (remaining < 0) {
                this.scrollFlinger.fling(velocityX, remaining, new ReactScrollFlinger.ReactNestedFlingEndListener() {
                    @Override
                    public void onFlingEnd(float rest) {
                        if (rest != 0) {
                            if (target instanceof HorizontalScrollView) {
                                ((HorizontalScrollView) target).fling((int) rest);
                            }
                        }
                    }
                });
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // In the parent role, this view takes horizontal delta up to its edge before the
        // descendant scrolls: remaining 30 with dx 50 records 30 in consumed[0] and scrolls 30,
        // leaving 20 to the descendant. At the edge nothing is taken, and dy is never consumed.
        if (dx > 0) {
            int remaining = getRightScrollRemaining();
            if (remaining > 0) {
                if (remaining < dx) {
                    dx = remaining;
                }
                consumed[0] = dx;
                this.scrollBy(dx, 0);
            }
        } else if (dx < 0) {
            // Leftward mirror: scrollX 30 gives remaining -30, so dx -50 is cut to -30 and dx -10
            // stays -10.
            int remaining = getLeftScrollRemaining();
            if (remaining < 0) {
                if (remaining > dx) {
                    dx = remaining;
                }
                consumed[0] = dx;
                this.scrollBy(dx, 0);
            }
        }

    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Passes null for the consumed array, which the seven-argument form forwards unchanged to
        // childHelper.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, null);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // This view does not scroll by a descendant's leftovers; they go straight to its own
        // ancestor with no window offset tracked.
        this.childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type, consumed);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepting a descendant's scroll also opens a horizontal nested scroll of the same type
        // toward this view's ancestor, so later onNestedScroll calls have somewhere to go.
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        startNestedScroll(SCROLL_AXIS_HORIZONTAL, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Any descendant scroll with a horizontal component is accepted, whatever the modes are.
        return (axes & View.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        // Ends the upward nested scroll of the same type, pairing with onNestedScrollAccepted.
        parentHelper.onStopNestedScroll(target, type);
        this.stopNestedScroll(type);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return childHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll(int type) {
        childHelper.stopNestedScroll(type);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // This untyped form refuses axes without a horizontal bit, while the typed form above
        // passes any axes to the helper.
        if ((axes & View.SCROLL_AXIS_HORIZONTAL) == 0) {
            return false;
        }

        return childHelper.startNestedScroll(axes);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {
        // Routes through the typed override as a touch scroll, so the mode rules apply to untyped
        // callers too.
        return dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // These untyped parent callbacks all fill in TYPE_TOUCH and delegate to the typed
        // versions.
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    /**
     * Applies the same enable rule as setNestedModes, combined with the stored forward mode.
     */
    public void setBackwardNestedMode(ReactNestedMode backward) {
        this.backwardNestedMode = backward;
        this.childHelper.setNestedScrollingEnabled(
                forwardNestedMode != ReactNestedMode.NONE || backward != ReactNestedMode.NONE);
    }

    public void setForwardNestedMode(ReactNestedMode forward) {
        this.forwardNestedMode = forward;
        this.childHelper.setNestedScrollingEnabled(
                forward != ReactNestedMode.NONE || backwardNestedMode != ReactNestedMode.NONE);
    }

    /**
     * Passed straight to scrollFlinger.
     */
    public void setFriction(float friction) {
        this.scrollFlinger.setFriction(friction);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Calling this directly can contradict the modes, and the next mode setter recomputes the
        // flag.
        this.childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public void stopNestedScroll() {
        this.childHelper.stopNestedScroll();
    }

    /**
     * The shorter constructors pass null attributes and -1 for the style arguments down to the
     * four-argument super constructor.
     */
    public ReactNestedHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ReactNestedHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ReactNestedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, -1);
    }

    public ReactNestedHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
