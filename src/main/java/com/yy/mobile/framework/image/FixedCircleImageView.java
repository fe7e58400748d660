/*
 * A circular image view whose detach step captures the current drawable before the parent's detach
 * logic runs, then sets that same drawable back afterwards so it survives detaching.
 */
package com.yy.mobile.framework.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class FixedCircleImageView extends CircleImageView {
	@Override
	public void onDetachedFromWindow() {
		Drawable drawable = getDrawable();
		super.onDetachedFromWindow();
		setImageDrawable(drawable);
	}
	
	public FixedCircleImageView(Context context) {
		super(context);
	}
	
	public FixedCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FixedCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
