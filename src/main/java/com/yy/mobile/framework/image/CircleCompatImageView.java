/*
 * Image view that paints its picture as a circle, optionally ringed by a border, by filling a
 * circle with a BitmapShader. Each image setter turns the drawable into a Bitmap (direct bitmap,
 * GIF first frame, TransitionDrawable second layer, or a rasterized copy at view size) and calls
 * initShader. initShader sizes both circles from the view bounds and border width, and has
 * updateShaderMatrix center-crop the bitmap into the inner circle. onDraw draws around the view
 * center. Setters fired from the superclass constructor are deferred through setupDone and
 * pendingSetup.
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

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.yy.mobile.framework.R;
import com.yy.mobile.util.log.MLog;

/**
 * 使用bitmapshader 的高性能圆形图标libaray
 */
public class CircleCompatImageView extends AppCompatImageView{
    protected static final String TAG = "CircleImageView";
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    protected final RectF imageRect = new RectF();
    protected final RectF borderRect = new RectF();
    protected final Matrix shaderMatrix = new Matrix();
    protected final Paint imagePaint = new Paint();
    protected final Paint borderPaint = new Paint();
    /**
     * Set on the canvas in onDraw to enable anti-aliasing and bitmap filtering for the shader
     * fill.
     */
    public PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    protected Bitmap bitmap;
    protected BitmapShader bitmapShader;
    protected int bitmapWidth;
    protected int bitmapHeight;
    protected float radius;
    protected float borderRadius;
    protected int borderColor = DEFAULT_BORDER_COLOR;
    protected int borderWidth = DEFAULT_BORDER_WIDTH;
    /**
     * False while the superclass constructor runs; initShader calls made then only set
     * pendingSetup, and the constructor replays them once the border attributes are read.
     */
    protected boolean setupDone;
    protected boolean pendingSetup;

    public CircleCompatImageView(Context context) {
        this(context, null);
    }

    public CircleCompatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCompatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass directly because this class's setScaleType override only validates
        // and never stores.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.T, defStyle, 0);
        this.borderWidth = a.getDimensionPixelSize(R.styleable.X, DEFAULT_BORDER_WIDTH);
        this.borderColor = a.getColor(R.styleable.V, DEFAULT_BORDER_COLOR);
        a.recycle();
        this.setupDone = true;
        if (this.pendingSetup) {
            this.initShader();
            this.pendingSetup = false;
        }
    }

    /**
     * Returns the bitmap of a BitmapDrawable or the first frame of a Glide GifDrawable; any other
     * type, or null, gives null.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof GifDrawable) {
            return ((GifDrawable) drawable).getFirstFrame();
        }
        return null;
    }

    public static Bitmap createBitmapFromDrawable(Drawable drawable, int width, int height) {
        // A non-positive size or a null drawable returns null, as does running out of memory while
        // allocating, so callers must handle a null bitmap.
        if (width <= 0 || height <= 0 || drawable == null) {
            return null;
        }

        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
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


            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStrokeWidth((float) this.borderWidth);

            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();

            this.borderRect.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
            // The stroke is centered on its path, so the border circle sits half a border width
            // inside the edge: a 120x120 view with border 10 gives borderRadius (120-10)/2 = 55,
            // with the stroke covering radii 50 to 60.
            this.borderRadius = Math.min((this.borderRect.height() - (float) this.borderWidth) / 2.0F, (this.borderRect.width() - (float) this.borderWidth) / 2.0F);

            // The image area is inset by the full border width on each side; in the same example
            // it is 100x100, so radius = 50 and the image meets the inner edge of the ring.
            this.imageRect.set((float) this.borderWidth, (float) this.borderWidth, this.borderRect.width() - (float) this.borderWidth, this.borderRect.height() - (float) this.borderWidth);
            this.radius = Math.min(this.imageRect.height() / 2.0F, this.imageRect.width() / 2.0F);

            this.updateShaderMatrix();
            this.invalidate();
        }
    }

    public Bitmap findDrawableBitmap(Drawable drawable) {
        Bitmap b = getBitmapFromDrawable(drawable);
        if (b != null) {
            return b;
        }
        // For a TransitionDrawable, layer index 1, the one it transitions to, supplies the bitmap;
        // a drawable with fewer layers throws, which is logged before falling back to rasterizing.
        if (drawable instanceof TransitionDrawable) {
            try {
                Drawable d = ((TransitionDrawable) drawable).getDrawable(1);
                if (d instanceof BitmapDrawable) {
                    return ((BitmapDrawable) d).getBitmap();
                }
                b = getBitmapFromDrawable(d);
                if (b != null) {
                    return b;
                }
            } catch (Exception e) {
                MLog.logErrorWithThrowable(TAG, "Get TransitionDrawable error.", e);
            }
        }
        // The fallback rasterizes at the current view size, so it yields null before layout;
        // onSizeChanged retries it.
        return createBitmapFromDrawable(drawable, this.getWidth(), this.getHeight());
    }

    public void updateShaderMatrix() {
        this.shaderMatrix.set(null);
        float offsetX;
        float offsetY;
        float scale;
        // Center-crop: aspect ratios are compared by cross-multiplying. A relatively wider bitmap
        // is scaled to the image height and centered horizontally; otherwise it is scaled to the
        // width and centered vertically.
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
        // Example: a 120x120 view with border 10 and a 400x200 bitmap gives scale 0.5 and offsetX
        // (100-200)*0.5 = -50. The translation is then x = (int)(-49.5) + 10 = -39 and y = 0 + 10
        // = 10. Adding 0.5 then casting rounds positive offsets but truncates negative ones toward
        // zero.
        this.shaderMatrix.postTranslate((float) ((int) (offsetX + 0.5F) + this.borderWidth), (float) ((int) (offsetY + 0.5F) + this.borderWidth));
        this.bitmapShader.setLocalMatrix(this.shaderMatrix);
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            Drawable drawable = this.getDrawable();
            if (drawable != null) {
                // A recycled bitmap is skipped because drawing it throws; anything else thrown
                // while drawing is caught and logged rather than leaving onDraw.
                if (this.bitmap == null || !this.bitmap.isRecycled()) {
                    canvas.setDrawFilter(drawFilter);
                    canvas.drawCircle(this.getWidth() / 2.0F, this.getHeight() / 2.0F, this.radius, this.imagePaint);
                    if (this.borderWidth != 0) {
                        canvas.drawCircle(this.getWidth() / 2.0F, this.getHeight() / 2.0F, this.borderRadius, this.borderPaint);
                    }
                }
            }
        } catch (Throwable e) {
            MLog.logExceptionError(TAG, e);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A drawable that could not become a bitmap at zero size gets another try now that the
        // view has dimensions.
        if (this.bitmap == null) {
            this.bitmap = createBitmapFromDrawable(this.getDrawable(), this.getWidth(), this.getHeight());
        }
        // The radii and the matrix depend on the view size, so they are recomputed on every size
        // change.
        this.initShader();
    }

    public void setBorderColor(int borderColor) {
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            this.borderPaint.setColor(this.borderColor);
            this.invalidate();
        }
    }

    public void setBorderWidth(int borderWidth) {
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
        this.bitmap = findDrawableBitmap(drawable);
        this.initShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.bitmap = findDrawableBitmap(this.getDrawable());
        this.initShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            // Any other mode throws IllegalArgumentException; CENTER_CROP is accepted but changes
            // nothing, since the constructor already set it on the superclass.
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[]{scaleType}));
        }
    }
}
