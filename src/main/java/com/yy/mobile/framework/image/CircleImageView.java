/*
 * Recyclable circular image view: the picture fills a circle through a BitmapShader, with an
 * optional ring border and an optional solid background disc drawn beneath it. Image setters
 * resolve a Bitmap through ImageLoader helpers or a TransitionDrawable's second layer. initShader
 * then rebuilds the paints, radii and center-crop shader matrix from the view size and border
 * width, and onSizeChanged repeats that. Calls arriving during the superclass constructor are
 * postponed by setupDone and pendingSetup until the attributes are read.
 */
package com.yy.mobile.framework.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yy.mobile.framework.R;
import com.yy.mobile.framework.imageloader.ImageLoader;
import com.yy.mobile.util.log.MLog;

public class CircleImageView extends RecycleImageView {
    private static final String TAG4 = "CircleImageView";
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private final RectF imageRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    /**
     * Fills the circle behind the image, so transparent parts of the picture show backgroundColor;
     * it is used only when that color isn't transparent.
     */
    private final Paint backgroundPaint = new Paint();
    public PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private BitmapShader bitmapShader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float radius;
    private float borderRadius;
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private int backgroundColor = Color.TRANSPARENT;
    /**
     * Stays false until this class's constructor body runs; image setters triggered from the
     * superclass constructor only mark pendingSetup.
     */
    private boolean setupDone;
    private boolean pendingSetup;

    public CircleImageView(Context context) {
        super(context);
        // The context-only constructor reads no attributes, so there is no border, the border
        // color stays black and the background stays transparent.
        this.setupDone = true;
        if (this.pendingSetup) {
            this.initShader();
            this.pendingSetup = false;
        }
    }

    /**
     * Tries ImageLoader.getBitmapFromDrawable, then the second layer of a TransitionDrawable, and
     * finally rasterizes through ImageLoader.drawableToBitmap at the current view size.
     */
    private Bitmap getDrawableBitmap(Drawable drawable) {
        Bitmap b = ImageLoader.getBitmapFromDrawable(drawable);
        if (b != null) {
            return b;
        }
        if (drawable instanceof TransitionDrawable) {
            try {
                // Index 1 is the layer the transition ends on; a drawable with a single layer
                // throws here, which is logged and then handled by the fallback.
                Drawable d = ((TransitionDrawable) drawable).getDrawable(1);
                if (d instanceof BitmapDrawable) {
                    return ((BitmapDrawable) d).getBitmap();
                }
                b = ImageLoader.getBitmapFromDrawable(d);
                if (b != null) {
                    return b;
                }
            } catch (Exception e) {
                MLog.logErrorWithThrowable(TAG4, "Get TransitionDrawable error.", e);
            }
        }
        return ImageLoader.drawableToBitmap(drawable, this.getWidth(), this.getHeight());
    }

    private void initShader() {
        if (!this.setupDone) {
            this.pendingSetup = true;
        } else {
            if (this.bitmap == null) {
                return;
            }

            this.bitmapShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            this.imagePaint.setAntiAlias(true);
            this.imagePaint.setShader(this.bitmapShader);

            this.backgroundPaint.setAntiAlias(true);
            this.backgroundPaint.setColor(this.backgroundColor);

            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStrokeWidth((float) this.borderWidth);

            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();

            this.borderRect.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
            // The half-border inset keeps the centered stroke inside the view: a 60x80 view with
            // border 4 gives min((80-4)/2, (60-4)/2) = 28, with the ring spanning radii 26 to 30.
            this.borderRadius = Math.min((this.borderRect.height() - (float) this.borderWidth) / 2.0F, (this.borderRect.width() - (float) this.borderWidth) / 2.0F);

            this.imageRect.set((float) this.borderWidth, (float) this.borderWidth, this.borderRect.width() - (float) this.borderWidth, this.borderRect.height() - (float) this.borderWidth);
            // In the same example imageRect is 52x72 and radius = min(36, 26) = 26, so the image
            // circle ends where the ring begins.
            this.radius = Math.min(this.imageRect.height() / 2.0F, this.imageRect.width() / 2.0F);

            this.updateShaderMatrix();
            this.invalidate();
        }
    }

    private void updateShaderMatrix() {
        this.shaderMatrix.set(null);
        float offsetX;
        float offsetY;
        float scale;
        // Picks the axis to fit so the scaled bitmap covers the whole image rect, using
        // cross-multiplication instead of division. With imageRect 52x72 and a 100x100 bitmap,
        // 100*72 > 52*100, so scale = 0.72, offsetX = (52-72)*0.5 = -10 and offsetY = 0.
        if (this.bitmapWidth * this.imageRect.height() > this.imageRect.width() * this.bitmapHeight) {
            scale = this.imageRect.height() / (float) this.bitmapHeight;
            offsetX = (this.imageRect.width() - (float) this.bitmapWidth * scale) * 0.5F;
            offsetY = 0.0F;
        } else {
            scale = this.imageRect.width() / (float) this.bitmapWidth;
            offsetY = (this.imageRect.height() - (float) this.bitmapHeight * scale) * 0.5F;
            offsetX = 0.0F;
        }

        this.shaderMatrix.setScale(scale, scale);
        // Offsets are rounded with +0.5 and an int cast, then shifted by the border width because
        // imageRect starts at (borderWidth, borderWidth). The example gives a translation of
        // (int)(-9.5)+4 = -5 and 0+4 = 4.
        this.shaderMatrix.postTranslate((float) ((int) (offsetX + 0.5F) + this.borderWidth), (float) ((int) (offsetY + 0.5F) + this.borderWidth));
        this.bitmapShader.setLocalMatrix(this.shaderMatrix);
    }

    @Override
    public boolean isRecyclable() {
        return true;
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            Drawable drawable = this.getDrawable();
            if (drawable != null) {
                // Nothing is drawn without a drawable or with a recycled bitmap, since canvas use
                // of a recycled bitmap throws; other drawing failures are caught and logged.
                if (this.bitmap == null || !this.bitmap.isRecycled()) {
                    // The background disc uses the image radius, not the border radius, and is
                    // drawn first so the image paints over it.
                    if (this.backgroundColor != Color.TRANSPARENT) {
                        canvas.drawCircle((float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F, this.radius, this.backgroundPaint);
                    }

                    canvas.setDrawFilter(drawFilter);
                    canvas.drawCircle((float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F, this.radius, this.imagePaint);
                    if (this.borderWidth != 0) {
                        canvas.drawCircle((float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F, this.borderRadius, this.borderPaint);
                    }
                }
            }
        } catch (Throwable e) {
            MLog.logExceptionError(TAG4, e);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Retries rasterizing a drawable that produced no bitmap while the view had no size.
        if (this.bitmap == null) {
            this.bitmap = ImageLoader.drawableToBitmap(this.getDrawable(), this.getWidth(), this.getHeight());
        }

        // The geometry is tied to getWidth and getHeight, so every resize rebuilds it.
        this.initShader();
    }

    public void setBorderColor(int borderColor) {
        // Only repaints: the stroke width and radii don't depend on the color.
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            this.borderPaint.setColor(this.borderColor);
            this.invalidate();
        }
    }

    public void setBorderWidth(int borderWidth) {
        // Changing the width moves both circles and the shader offset, so the full setup runs
        // again.
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            this.initShader();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        this.initShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = this.getDrawableBitmap(drawable);
        this.initShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.bitmap = this.getDrawableBitmap(this.getDrawable());
        this.initShader();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Rejects every mode except CENTER_CROP; CENTER_CROP itself does nothing because the
        // constructor already set it on the superclass.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[]{scaleType}));
        }
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.setupDone = true;
        if (this.pendingSetup) {
            this.initShader();
            this.pendingSetup = false;
        }
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Bypasses the overridden setScaleType, which stores nothing.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.T, defStyle, 0);
        this.borderWidth = a.getDimensionPixelSize(R.styleable.X, DEFAULT_BORDER_WIDTH);
        this.borderColor = a.getColor(R.styleable.V, DEFAULT_BORDER_COLOR);
        // Also reads a background color attribute, defaulting to transparent, which leaves the
        // background disc off.
        this.backgroundColor = a.getColor(R.styleable.U, Color.TRANSPARENT);
        a.recycle();
        this.setupDone = true;
        if (this.pendingSetup) {
            this.initShader();
            this.pendingSetup = false;
        }

    }
}
