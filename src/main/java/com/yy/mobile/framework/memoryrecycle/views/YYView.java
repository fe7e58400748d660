/*
 * A plain View that reports each background change, background read, visibility change and window
 * attach or detach to DrawableRecycler. Through IRecycleView it also offers raw background access,
 * so the recycler can read or drop the drawable without setting off its own hooks. The attached
 * flag is updated before the super call on both attach and detach, so isAttached already shows the
 * new state when the recycler is notified.
 */
package com.yy.mobile.framework.memoryrecycle.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.yy.mobile.framework.memoryrecycle.drawablerecycle.DrawableRecycler;

/**
 * View that recycles its background.
 */
public class YYView extends View implements IRecycleView {

    /**
     * Window-attachment state, set in onAttachedToWindow and cleared in onDetachedFromWindow, and
     * read only through isAttached.
     */
    private boolean attached;

    public YYView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DrawableRecycler.onViewCreated(context, this, attrs);
    }

    /**
     * No attributes exist here, so DrawableRecycler.onViewCreated is not called for views built in
     * code.
     */
    public YYView(Context context) {
        super(context);
    }

    public YYView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DrawableRecycler.onViewCreated(context, this, attrs);
    }

    /**
     * 是否在窗口状态
     */
    @Override
    public boolean isAttached() {
        return attached;
    }

    /**
     * 是否不回收
     *
     * @return false回收 ture不回收
     */
    @Override
    public boolean isRecycleExempt() {
        // Always false, so this view is always a candidate for recycling.
        return false;
    }

    @Override
    public void clearBackground() {
        // Calls super directly so that clearing does not reach onBackgroundDrawableSet and report
        // a new background.
        super.setBackgroundDrawable(null);
    }

    @Override
    public Drawable getBackgroundInner() {
        // Reads the drawable without the before and after hooks that the public getBackground
        // runs.
        return super.getBackground();
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getBackground() {
        // Outside reads are bracketed by recycler hooks, so the recycler can act around each
        // access.
        DrawableRecycler.beforeGetBackground(this);
        Drawable drawable = super.getBackground();
        DrawableRecycler.afterGetBackground(this);
        return drawable;
    }

    @Override
    public void onAttachedToWindow() {
        // Set before super so that the flag is already true during the super call and
        // onViewAttached.
        attached = true;
        super.onAttachedToWindow();
        DrawableRecycler.onViewAttached(this);
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        DrawableRecycler.onViewDetached(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        DrawableRecycler.onBackgroundDrawableSet(this, background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        DrawableRecycler.onBackgroundResourceSet(this, resid);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        DrawableRecycler.onVisibilitySet(this, visibility);
    }
}
