/*
 * A RoundImageView that paints an overlay drawable (R.drawable.m0) over its normal content to show
 * pressed state. Each constructor creates the overlay after super, and the view keeps it in step
 * from then on. drawableStateChanged matches the overlay's state to the view's, onSizeChanged
 * stretches it over the whole view, and setVisibility shows or hides it with the view.
 */
package com.yy.mobile.framework.imageloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.yy.mobile.framework.R;
import com.yy.mobile.util.log.MLog;

/**
 * The RoundImageView with pressed state.
 */
public class RoundPressImageView extends RoundImageView {
    public Drawable pressDrawable;
    private static final String TAG = "RoundPressImageView";

    private void initPressDrawable() {
        pressDrawable = getContext().getResources().getDrawable(R.drawable.m0);
        // The callback lets the overlay's own invalidations redraw this view; verifyDrawable must
        // accept it or those requests are ignored.
        pressDrawable.setCallback(this);

        if (pressDrawable.isStateful()) {
            pressDrawable.setState(getDrawableState());
        }
    }

    public RoundPressImageView(Context context) {
        super(context);
        initPressDrawable();
    }

    public RoundPressImageView(Context context, AttributeSet attrs) {
        super(context,attrs);

        initPressDrawable();
    }

    public RoundPressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);

        initPressDrawable();
    }

    @Override
    public void draw(Canvas canvas) {
        try{
            super.draw(canvas);
            // Drawn after super.draw so the overlay sits on top; any Throwable while drawing is
            // logged and that frame is abandoned.
            pressDrawable.draw(canvas);
        }catch (Throwable t){
            MLog.logExceptionError(TAG,t);
            return;
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // The null check covers state changes that arrive before a constructor has assigned the
        // field.
        if (pressDrawable != null && pressDrawable.isStateful()) {
            pressDrawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == pressDrawable || super.verifyDrawable(who);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A drawable starts with empty bounds and would draw nothing until this sets it to the
        // full view area.
        pressDrawable.setBounds(0,0,w, h);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if(pressDrawable != null){
            // The false argument only toggles visibility without restarting any animation in the
            // drawable.
            pressDrawable.setVisible(visibility == View.VISIBLE, false);
        }
    }
}
