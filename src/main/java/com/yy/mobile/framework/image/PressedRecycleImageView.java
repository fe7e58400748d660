/*
 * Recycle-capable variant of the pressed-overlay image view: it paints a state-tracking overlay
 * drawable on top of its content and, unlike its parent, reports itself as recyclable. The overlay
 * comes from a default resource at construction and can be replaced with setPressedDrawable.
 */
package com.yy.mobile.framework.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.yy.mobile.framework.R;
import com.yy.mobile.util.log.MLog;

public class PressedRecycleImageView extends RecycleImageView {
	private static final String	TAG5		= "PressedRecycleImageView";
	public Drawable					drawable;

	public PressedRecycleImageView(Context context) {
		super(context);
		initDrawable();
	}

	public PressedRecycleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawable();
	}

	public PressedRecycleImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initDrawable();
	}

    @Override
    public boolean isRecyclable() {
        // Overrides the parent's false, so code that consults isRecyclable treats this view
        // differently from a plain RecycleImageView.
        return true;
    }

    private void initDrawable() {
        drawable =getContext().getResources().getDrawable(R.drawable.pressed_overlay_default);
        drawable.setCallback(this);
		if(drawable.isStateful()) {
			drawable.setState(getDrawableState());
		}
    }

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
			drawable.draw(canvas);
		} catch (Throwable e) {
			MLog.logExceptionError(TAG5, e);
		}
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		if (drawable != null && drawable.isStateful()) {
			drawable.setState(this.getDrawableState());
		}
		invalidate();
	}

	/**
	 * No setBounds call is made here, so the new overlay keeps the bounds it was loaded with until
	 * the next onSizeChanged; its state is synced immediately.
	 */
	public void setPressedDrawable() {
		drawable = getContext().getResources().getDrawable(R.drawable.pressed_overlay);
		drawable.setCallback(this);
		if (drawable.isStateful()) {
			drawable.setState(getDrawableState());
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		drawable.setBounds(0, 0, w, h);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (drawable != null) {
            // Visibility is mirrored to the overlay without restarting it (second argument false).
            drawable.setVisible(visibility == VISIBLE, false);
		}
	}
}
