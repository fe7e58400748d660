/*
 * Image view that reports its lifecycle and drawable changes to ImageLoader and GifHandler.
 * Attaching lets the loader check for pending work, and detaching can pause the view's load when
 * the reset flag is set. Setting or invalidating a drawable, drawing, and changing visibility are
 * each reported after the normal ImageView handling runs. Errors from drawing and from drawable
 * invalidation are logged instead of thrown.
 */
package com.yy.mobile.framework.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.yy.mobile.framework.imageloader.GifHandler;
import com.yy.mobile.framework.imageloader.ImageLoader;
import com.yy.mobile.framework.memoryrecycle.views.YYImageView;
import com.yy.mobile.util.log.MLog;

@Deprecated
public class RecycleImageView extends YYImageView {

	private static final String TAG = "RecycleImageView";

	/**
	 * Off by default, so detaching does not call ImageLoader.pauseView until
	 * setDetachResetDrawableFlag(true) is called.
	 */
	private boolean detachResetDrawable = false;

	public RecycleImageView(Context context) {
		super(context);
	}

	@Override
	public boolean isRecyclable() {
		return false;
	}

	public RecycleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecycleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImageLoader.checkPendingView(this);
    }

    @Override
	public void setVisibility(int visibility) {
        super.setVisibility(visibility);
		GifHandler.clearGifFlag(this, visibility);
	}

	public void setDetachResetDrawableFlag(boolean detachResetDrawable) {
		this.detachResetDrawable = detachResetDrawable;
	}

	@Override
	public void onDetachedFromWindow() {
		if (detachResetDrawable) {
			ImageLoader.pauseView(this);
		}
		getImageDrawableInner();
		super.onDetachedFromWindow();
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The loader is told after the superclass has installed the drawable, so the view already
		// holds it when the callback runs.
		ImageLoader.onDrawableSet(this, drawable);
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		try {
			super.invalidateDrawable(drawable);
		} catch (NullPointerException e) {
			MLog.logExceptionError(TAG, e);
		}

		GifHandler.onSetImageDrawable(this, drawable);
	}

	@Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            MLog.logExceptionError(TAG, e);
        }

		GifHandler.onDrawableChanged(this, getImageDrawableInner());
    }
	
}
