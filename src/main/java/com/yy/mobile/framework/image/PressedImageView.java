/*
 * Image view that paints an overlay drawable over its normal content and keeps the overlay's state
 * in step with the view's, so a stateful overlay can show a pressed look. Every constructor loads
 * the overlay after the superclass constructor returns. onSizeChanged sizes it to the view, and
 * setPressedDrawable can swap it for a second resource.
 */
package com.yy.mobile.framework.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yy.mobile.framework.R;
import com.yy.mobile.util.log.MLog;

public class PressedImageView extends ImageView {
	private static final String	TAG		= "PressedImageView";
	public Drawable	drawable;

	public PressedImageView(Context context) {
		super(context);
		initDrawable();
	}

    private void initDrawable() {
        drawable =getContext().getResources().getDrawable(R.drawable.pressed_overlay_default);
        drawable.setCallback(this);
        if(drawable.isStateful()) {
            drawable.setState(getDrawableState());
        }
    }

	public PressedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawable();
	}

	public PressedImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initDrawable();
	}

	public void setPressedDrawable() {
		drawable = getContext().getResources().getDrawable(R.drawable.pressed_overlay);
		drawable.setCallback(this);
		if(drawable.isStateful()) {
			drawable.setState(getDrawableState());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
			// The overlay is drawn after the image so it sits on top; any Throwable from either
			// step is logged rather than thrown out of draw.
			drawable.draw(canvas);
		} catch (Throwable e) {
			MLog.logExceptionError(TAG, e);
		}
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		// The null check covers calls that arrive before initDrawable has assigned the field.
		if (drawable != null && drawable.isStateful()) {
			drawable.setState(this.getDrawableState());
		}
		invalidate();
	}

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        drawable.setBounds(0, 0,w , h);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (drawable!=null){
            drawable.setVisible(visibility==VISIBLE,false);

        }
    }
}
