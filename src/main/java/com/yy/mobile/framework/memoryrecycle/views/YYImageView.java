package com.yy.mobile.framework.memoryrecycle.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the views package (base of RecycleImageView).
 */
public class YYImageView extends ImageView {

    public YYImageView(Context context) {
        super(context);
    }

    public YYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YYImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Whether the view's drawables may be recycled; subclasses return false to keep them.
     */
    public boolean isRecyclable() {
        return true;
    }

    /**
     * The drawable as set, read without any recycling hook.
     */
    public Drawable getImageDrawableInner() {
        return super.getDrawable();
    }
}
