/*
 * Shows an image clipped to rounded corners with an optional stroked border, as a PressedImageView
 * fixed to CENTER_CROP. Each image setter and each size change extracts or reuses a Bitmap and
 * calls updateShader. updateShader wraps that bitmap in a clamped BitmapShader, recomputes the
 * view and border rects and the center-crop matrix from updateMatrix, and invalidates. onDraw then
 * fills a round rect with that shader and strokes the border on top. The ready and pendingSetup
 * flags hold back setup requested before construction finishes, and init() replays it once.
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
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.yy.mobile.framework.R;
import com.yy.mobile.framework.imageloader.ImageLoader;
import com.yy.mobile.util.DimenConverter;
import com.yy.mobile.util.log.MLog;

public class RoundCornerPressedImageView extends PressedImageView {
    private static final String TAG = "RoundConerPressedImageView";
    private Bitmap bitmap;
    // Set once construction has finished; shader setup requested earlier is deferred until then.
    private boolean ready;
    /**
     * Records that updateShader was asked for before ready was set; init() then runs it once and
     * clears this flag.
     */
    private boolean pendingSetup;
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    /**
     * Corner radius in dp, converted to pixels only when the styled radius attribute is absent.
     */
    private static final int DEFAULT_RADIUS = 4;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;

    private final RectF borderRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    public RoundCornerPressedImageView(Context context) {
        super(context);
        init();
    }

    /**
     * Assigns the inherited drawable field from R.drawable.m0, then opens the gate for shader
     * setup and replays any setup requested earlier.
     */
    private void init() {
        drawable = getContext().getResources().getDrawable(R.drawable.m0);
        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    /**
     * Rebuilds the paints, rects and shader matrix from the current bitmap, view size and border
     * width. Calls made before init() only set pendingSetup, including any that arrive from the
     * superclass constructor through the overridden setters; at that point the fields with
     * initializers (rects, matrix, paints) are not assigned yet. A null bitmap leaves the previous
     * shader and matrix untouched.
     */
    private void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        // Both rects use the current view size, so before layout they are 0x0; onSizeChanged calls
        // this again once the real size is known.
        viewRect.set(0, 0, getWidth(), getHeight());
        // Insets by the full border width on every side: a 100x80 view with borderWidth 4 gives
        // 4,4,96,76.
        borderRect.set(
                borderWidth,
                borderWidth,
                viewRect.width() - borderWidth,
                viewRect.height() - borderWidth);
        // Must come after the rect and bitmap-size updates above, because updateMatrix reads
        // borderRect, bitmapWidth, bitmapHeight and the new shader.
        updateMatrix();
        invalidate();
    }

    private void updateBitmap() {
        bitmap = getBitmapFromDrawable();
        updateShader();
    }

    // Scales the bitmap so it covers the border rect (center crop) and centers it inside the border.
    private void updateMatrix() {
        final float dx;
        final float dy;
        final float scale;
        shaderMatrix.set(null);
        // Compares aspect ratios by cross-multiplying instead of dividing. A bitmap relatively
        // wider than the border rect is scaled to its height and cropped left and right; otherwise
        // it is scaled to its width and cropped top and bottom. Example: 200x100 into 100x100
        // gives 20000 > 10000, so scale is 1 and dx is -50.
        if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
            scale = borderRect.height() / (float) bitmapHeight;
            dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
            dy = 0;
        } else {
            scale = borderRect.width() / (float) bitmapWidth;
            dx = 0;
            dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and casting to int, then shifted by borderWidth so the
        // image starts inside the border; dx -50 becomes (int)(-49.5) = -49.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }


    /**
     * Tries ImageLoader's extraction first, then the layer at index 1 of a TransitionDrawable, and
     * finally renders the drawable into a bitmap the size of the view. Any exception while reading
     * that layer, such as a transition with fewer than two layers, is logged and the view-sized
     * rendering is used instead.
     */
    private Bitmap getBitmapFromDrawable() {
        Drawable drawable = getDrawable();
        Bitmap bitmap = ImageLoader.getBitmapFromDrawable(drawable);
        if (bitmap != null) return bitmap;
        if (drawable instanceof TransitionDrawable) {
            try {
                Drawable targetDrawable = ((TransitionDrawable) drawable).getDrawable(1);
                if (targetDrawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) targetDrawable).getBitmap();
                }
                bitmap = ImageLoader.getBitmapFromDrawable(targetDrawable);
                if (bitmap != null) return bitmap;
            } catch (Exception e) {
                MLog.logErrorWithThrowable(TAG, "Get TransitionDrawable error.", e);
            }
        }
        int widthWithPadding = getWidth();
        int heightWithPadding = getHeight();
        return ImageLoader.drawableToBitmap(drawable, widthWithPadding, heightWithPadding);
    }

    /**
     * Corner radius in pixels. The one-argument constructor leaves it at 0, so only styled
     * construction gets the 4dp default.
     */
    private int roundConerRadius;

    public RoundCornerPressedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public RoundCornerPressedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass directly because the override below only validates the type and
        // never forwards it.
        super.setScaleType(SCALE_TYPE);

        // Border width and radius are read as pixel sizes and the color as a color; the array is
        // recycled before init() runs.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.T, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.X, DEFAULT_BORDER_WIDTH);
        borderColor = a.getColor(R.styleable.V, DEFAULT_BORDER_COLOR);
        if (a.hasValue(R.styleable.Y)) {
            roundConerRadius = a.getDimensionPixelSize(R.styleable.Y, 0);
        } else {
            roundConerRadius = DimenConverter.dpToPx(getContext(), DEFAULT_RADIUS);
        }
        a.recycle();
        init();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getRoundConerRadius() {
        return roundConerRadius;
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    /**
     * Draws nothing while there is no drawable or the extracted bitmap has been recycled, since
     * drawing a recycled bitmap fails. The border is stroked over the same bounds after the fill.
     * Any Throwable is logged instead of propagating out of drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (getDrawable() == null || bitmap != null && bitmap.isRecycled()) {
                return;
            }
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(bounds, roundConerRadius, roundConerRadius, bitmapPaint);
            if (borderWidth != 0) {
                canvas.drawRoundRect(bounds, roundConerRadius, roundConerRadius, borderPaint);
            }
        } catch (Throwable e) {
            MLog.logExceptionError(TAG, e);
        }
    }

    private RectF bounds = new RectF();

    /**
     * The view size feeds viewRect, borderRect and the center-crop matrix, so the shader is
     * rebuilt here. If no bitmap has been extracted yet, the drawable is first rendered at the new
     * size.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null) {
            bitmap = ImageLoader.drawableToBitmap(getDrawable(), getWidth(), getHeight());
        }
        updateShader();
    }

    /**
     * Color does not affect geometry, so only the paint is updated and the view redrawn.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * Width changes the border insets and the shader translation, so the full shader setup reruns.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }


    /**
     * Each image setter lets ImageView store the new image first, then re-extracts the bitmap and
     * rebuilds the shader from it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    /**
     * The radius is only read in onDraw. updateShader rebuilds the shader and invalidates, but
     * with a null bitmap it returns before invalidating.
     */
    public void setRoundConerRadius(int roundConerRadius) {
        if (roundConerRadius == this.roundConerRadius) {
            return;
        }

        this.roundConerRadius = roundConerRadius;
        updateShader();
    }

    /**
     * Any type other than CENTER_CROP throws IllegalArgumentException, and CENTER_CROP itself
     * changes nothing; getScaleType always reports CENTER_CROP.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException("ScaleType " + scaleType + " not supported.");
        }
    }
}
