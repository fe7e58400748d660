/*
 * Shows an image behind a fixed crop frame and lets the user pan, pinch-zoom and double-tap-zoom
 * it, then cuts the bitmap region under the frame with clip(). On each layout, onLayout sizes
 * clipBorder and squareRect from the view size, aspect ratio, padding and the landscape/photoEdit
 * flags, then fitImageToClip scales the image to cover the frame and derives the min, medium and
 * max zoom from that fit. Touches go first to the double-tap detector, then to the scale detector,
 * and otherwise become single-finger drags. Every change to drawMatrix is followed by
 * limitTranslation and setImageMatrix so the image stays aligned to the frame. onDraw paints the
 * image and then a mask with a hole over it.
 */
package com.yy.mobile.gc.photopick.internal.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.yy.mobile.gc.photopick.R;
import com.yy.mobile.util.ColorUtil;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.log.MLog;

/**
 * Acts as its own pinch listener and touch listener; drawMatrix is the single transform shared by
 * drag, pinch, double-tap animation, fitting and clip().
 */
public class ClipImageView extends AppCompatImageView
		implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

	private static final String TAG = "ClipImageView";
	//最大放大倍数
	private float maxScale = 4f;
	//图片中等大小倍数
	private float mediumScale = 2f;
	//图片最小放大倍数
	private float minScale = 1f;
	//裁剪框宽高比
	private int aspectX;
	/**
	 * aspectX and aspectY are used as divisors in integer arithmetic when sizing the frame, so
	 * neither may be zero.
	 */
	private int aspectY;
	//裁剪框距离左右两边的边距
	private int clipPadding;
	//上下的遮罩层的画笔
	private final Paint paint;
	/**
	 * When non-null, drawn horizontally centred beneath the frame in each onDraw.
	 */
	private String tip;
	//遮罩层的颜色
	private final int maskColor;
	//圆形裁剪框
	private final boolean circleShape;
	//裁剪框的圆角弧度
	private final float cornerRadius;
	//当前属性值
	private final float[] matrixValues = new float[9];
	//matrix用于处理变换
	private final Matrix drawMatrix = new Matrix();
	//裁剪框
	private final Rect clipBorder = new Rect();
	//1:1封面预览框
	private final Rect squareRect = new Rect();
	//最大的输出宽度
	private int maxOutputWidth = 0;
	//用于绘制直角型裁剪框的转角角标
	private final Path borderPath = new Path();

	//判断是否在拖拽开始
	private boolean dragStarted;
	//动画是否在进行中
	private boolean animating;
	//手势监听
	private final GestureDetector gestureDetector;
	//当前的处理手势点的数目
	private int lastPointerCount;
	//缩放焦点
	private float focusX;
	//缩放焦点
	private float focusY;
	//记录上次触屏点的x坐标
	private float lastX;
	//记录上次触屏点的y坐标
	private float lastY;

	/**
	 * Together with landscape, selects the full-width frame layout; together with coverSizeComp,
	 * enables the 4:5 label and the dashed 1:1 hint.
	 */
	private boolean photoEdit = false;
	private boolean coverSizeComp = false;

	/**
	 * 输出为横屏
	 */
	private boolean landscape = false;

	/**
	 * 底部阴影高度，大于0时绘制底部阴影
	 */
	private float bottomShadowHeight = -1;

	//双指操作
	private final ScaleGestureDetector scaleDetector;

	/**
	 * Delegates with no attributes, so every styled value takes its default.
	 */
	public ClipImageView(Context context) {
		this(context, null);
	}

	@SuppressLint("ClickableViewAccessibility")
	public ClipImageView(Context context, AttributeSet attrs) {
		// Attribute defaults are a 1:1 aspect, 0 padding, mask 0xb2000000, no rounded corners, no
		// bottom band (-1) and 24px tip text.
		super(context, attrs);
		//相当于ImageView的ScaleType.Matrix的效果
		setScaleType(ScaleType.MATRIX);
		//设置双击缩放监听
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				// A tap during a running zoom animation is consumed, so two AutoScaleRunnables
				// never drive the matrix at once.
				if (isAnimating(ClipImageView.this)) {
					return true;
				}
				//触屏点x坐标
				float x = event.getX();
				//触屏点y坐标
				float y = event.getY();
				//当前小于中级缩放倍数时放大到中级倍数，否则缩小到最小倍数
				if (getScale() < getMediumScale(ClipImageView.this)) {
					// Below medium zoom, a double tap zooms in to medium around the tap point; at
					// or above it, zooms back out to the fitted minimum. Steps are posted about
					// one frame (16 ms) apart.
					postDelayed(new AutoScaleRunnable(getMediumScale(ClipImageView.this), x, y), 16);
				} else {
					postDelayed(new AutoScaleRunnable(getMinScale(ClipImageView.this), x, y), 16);
				}
				// The flag is raised here, before the first step runs, and is cleared only by the
				// runnable's final step.
				setAnimating(ClipImageView.this, true);
				return true;
			}
		});
		//设置双指缩放监听
		scaleDetector = new ScaleGestureDetector(context, this);
		//设置touch监听
		setOnTouchListener(this);
		//抗锯齿画笔
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClipImageView);
		aspectX = typedArray.getInteger(com.yy.mobile.gc.photopick.R.styleable.ClipImageView_aspectX, 1);
		aspectY = typedArray.getInteger(R.styleable.ClipImageView_aspectY, 1);
		clipPadding = typedArray.getDimensionPixelSize(R.styleable.ClipImageView_clipPadding, 0);
		tip = typedArray.getString(R.styleable.ClipImageView_tip);
		maskColor = typedArray.getColor(R.styleable.ClipImageView_maskColor, 0xb2000000);
		circleShape = typedArray.getBoolean(com.yy.mobile.gc.photopick.R.styleable.ClipImageView_circleShape, false);
		cornerRadius = typedArray.getDimension(R.styleable.ClipImageView_cornerRadius, 0);
		bottomShadowHeight = typedArray.getDimension(R.styleable.ClipImageView_bottomShadowHeight, bottomShadowHeight);
		paint.setTextSize(typedArray.getDimensionPixelSize(R.styleable.ClipImageView_tipTextSize, 24));
		paint.setDither(true);
		typedArray.recycle();
	}

	/**
	 * 图片双击缩放时执行的异步消息
	 */
	public class AutoScaleRunnable implements Runnable {
		//缩放的目标值
		public final float targetScale;
		//双击x坐标
		public final float focusX;
		//双击y坐标
		public final float focusY;
		//用于每次处理缩放时的倍数
		public final float scaleStep;

		/**
		 * The direction is fixed once from the scale at creation. If the current scale already
		 * equals the target, the shrinking step 0.93 is chosen.
		 */
		public AutoScaleRunnable(float targetScale, float focusX, float focusY) {
			this.targetScale = targetScale;
			this.focusX = focusX;
			this.focusY = focusY;
			//分为放大和缩小两种处理，每次循环放大7%或者缩小7%
			if (getScale() < targetScale) {
				scaleStep = 1.07f;
			} else {
				scaleStep = 0.93f;
			}
		}

		/**
		 * Each frame multiplies the scale by the step around the tap point and re-clamps
		 * translation. Example: from scale 1 toward 2, ten steps give 1.967 and the eleventh gives
		 * 2.105, which ends the loop. The final branch then applies 2/2.105 ≈ 0.95 to land exactly
		 * on 2.
		 */
		@Override
		public void run() {
			//每次处理倍数
			final float tmpScale = scaleStep;
			//放大倍数的处理
			getDrawMatrix(ClipImageView.this).postScale(tmpScale, tmpScale, focusX, focusY);
			//位移处理
			limitBounds(ClipImageView.this);
			//重新绘制
			setImageMatrix(getDrawMatrix(ClipImageView.this));
			//当前缩放值
			final float currentScale = getScale();
			MLog.logPrintFormat(TAG,"run tmpScale = %f , mTargetScale = %f , currentScale = %f , x = %f , y = %f ", tmpScale, targetScale, currentScale, focusX, focusY);
			//尚未达到目标缩放比时继续缩放
			if ((tmpScale > 1f && currentScale < targetScale) || (tmpScale > 0 && tmpScale < 1f && currentScale > targetScale)) {
				//继续发延迟消息
				postDelayed(this, 16);
			} else {
				//达到预期的状态和参考点
				final float deltaScale = targetScale / currentScale;//需要放大倍数的比例
				getDrawMatrix(ClipImageView.this).postScale(deltaScale, deltaScale, focusX, focusY);
				//位移处理
				limitBounds(ClipImageView.this);
				//重新绘制图形
				setImageMatrix(getDrawMatrix(ClipImageView.this));
				//动画结束
				setAnimating(ClipImageView.this, false);
			}
		}
	}

	/**
	 * 位移处理
	 */
	public static void limitBounds(ClipImageView clipImageView) {
		clipImageView.limitTranslation();
	}

	/**
	 * 位移处理
	 */
	private void limitTranslation() {
		float deltaX = 0;
		float deltaY = 0;
		final RectF rectF = getMatrixRectF();//图片当前的形状
		final float rectWidth = rectF.width();//图片追钟的宽度
		final float rectHeight = rectF.height();//图片追踪的高度
		final int clipBorderWidth = clipBorder.width();//裁剪框的宽度
		final int clipBorderHeight = clipBorder.height();//裁剪框的高度
		if (rectWidth >= clipBorderWidth) {//图片宽度大于或等于裁剪框的宽度的话
			float rectMatrixLeft = rectF.left;//图片左边的x坐标
			final int clipBorderLeft = clipBorder.left;//裁剪框的左
			if (rectMatrixLeft > clipBorderLeft) {//图片左边界超出裁剪框左边界，
				deltaX = -rectMatrixLeft + clipBorderLeft;//需要将图片向左移动，这样图片和裁剪框重合
			}
			float rectMatrixRight = rectF.right;//图片右边的x坐标
			final int clipBorderRight = clipBorder.right;//裁剪框右边
			if (rectMatrixRight < clipBorderRight) {//图片右边界小于裁剪框右边界，
				deltaX = clipBorderRight - rectMatrixRight;//需要将图片向右移动，这样图片和裁剪框重合
			}
		} else {
			// An image narrower than the frame is aligned to the frame's left edge, not centred;
			// the same holds for top alignment below.
			deltaX = -rectF.left + clipBorder.left;
		}
		if (rectHeight >= clipBorderHeight) {
			float rectMatrixTop = rectF.top;
			final int clipBorderTop = clipBorder.top;
			if (rectMatrixTop > clipBorderTop) {
				deltaY = -rectMatrixTop + clipBorderTop;
			}
			float rectMatrixBottom = rectF.bottom;
			final int clipBorderBottom = clipBorder.bottom;

			if (rectMatrixBottom < clipBorderBottom) {
				deltaY = clipBorderBottom - rectMatrixBottom;
			}
		} else {
			deltaY = -rectF.top + clipBorder.top;
		}
		drawMatrix.postTranslate(deltaX, deltaY);
	}

	//获取当前图片追踪到的外形矩形
	private RectF getMatrixRectF() {
		Matrix matrix = drawMatrix;
		RectF rectF = new RectF();
		Drawable drawable = getDrawable();
		if (null != drawable) {
			//相当于rect.left,rect.top,rect.right,rect.bottom这四个字段的赋值
			rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rectF);
		}
		return rectF;
	}

	/**
	 * Fills an offscreen layer with the mask colour, then draws a transparent circle in DST_IN
	 * mode. Under that mode the covered pixels take the source's zero alpha, which clears a round
	 * hole. Restoring the layer composites the mask over the image. The radius is half the frame
	 * height; updateClipBorder makes the frame square when circleShape is set.
	 */
	private void drawCircleOverlay(Canvas canvas) {
		RectF src = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

		// 保存图层并设置混合模式（确保透明区域正确渲染）
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The separate layer keeps the DST_IN clear confined to the mask. Drawn straight onto the
		// canvas, it would also erase the image that super.onDraw already painted.
		int saveCount = canvas.saveLayer(src, paint, Canvas.ALL_SAVE_FLAG);

		// 绘制半透明黑色背景
		paint.setColor(maskColor);
		canvas.drawRect(src, paint);
		final float left = clipBorder.left + clipBorder.width() / 2f;
		final float top = clipBorder.top + clipBorder.height() / 2f;
		final float radius = clipBorder.height() / 2f;

		// 使用DST_IN模式确保透明区域正确渲染
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(xfermode);
		canvas.drawCircle(left, top, radius, paint);
		// 恢复图层（确保只影响当前绘制）
		canvas.restoreToCount(saveCount);
	}


	/**
	 * Outlines squareRect with a 3dp-dash/2dp-gap yellow stroke and labels it 10dp in from the
	 * left and 20dp down from the top.
	 */
	private void drawSquareHint(Canvas canvas) {
		RectF src = new RectF(squareRect.left, squareRect.top, squareRect.right, squareRect.bottom);
		int dashWidth = ScreenUtil.getInstance().dpToPxInt(3);
		int dashGap = ScreenUtil.getInstance().dpToPxInt(2);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(ColorUtil.parseColorOrBlack("#FFDD00"));
		paint.setStyle(Paint.Style.STROKE);  // 设置为描边模式
		paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
		paint.setStrokeWidth(2);
		canvas.drawRect(src, paint);
		int textSize = ScreenUtil.getInstance().spToPx(12);
		int xOffset = ScreenUtil.getInstance().dpToPxInt(10);
		int yOffset = ScreenUtil.getInstance().dpToPxInt(20);
		Paint textPaint = new TextPaint();
		textPaint.setColor(ColorUtil.parseColorOrBlack("#b3ffffff"));
		textPaint.setTextSize(textSize);
		canvas.drawText("1:1封面预览", squareRect.left + xOffset, squareRect.top + yOffset, textPaint);
	}

	/**
	 * 绘制边框和转角角标
	 */
	private void drawBorderAndCorners(Canvas canvas) {
		final RectF src = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int saveCount = canvas.saveLayer(src, paint, Canvas.ALL_SAVE_FLAG);
		// 绘制半透明黑色背景
		paint.setColor(maskColor);
		canvas.drawRect(src, paint);

		// 使用DST_IN模式挖出裁剪区域
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(xfermode);
		//绘制裁剪框的圆角矩形
		RectF borderRect = new RectF(clipBorder.left, clipBorder.top, clipBorder.right, clipBorder.bottom);
		canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
		// The layer is restored before the strokes so that the outline and corners are drawn
		// normally, not through the DST_IN mode.
		canvas.restoreToCount(saveCount);

		// 定义画笔用于绘制边框线
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(ColorUtil.parseColorOrBlack("#80ffffff"));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2.5f);
		// The outline is a square-cornered rect even when cornerRadius rounds the hole.
		canvas.drawRect(borderRect, strokePaint);

		// 绘制底部阴影
		if (bottomShadowHeight > 0) {
			RectF shadowRect = new RectF(borderRect.left, borderRect.bottom - bottomShadowHeight,
					borderRect.right, borderRect.bottom );
			canvas.drawRect(shadowRect, strokePaint);

			strokePaint.setColor(maskColor);
			strokePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(shadowRect, strokePaint);
		}

		final Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBorder.setColor(Color.WHITE);
		paintBorder.setStyle(Paint.Style.STROKE);
		//路径的宽度
		paintBorder.setStrokeWidth(7);
		//20dp的长度为转弯直线的长度
		final int len = ScreenUtil.getInstance().dpToPxInt(20);
		//绘制直角型裁剪框的转角角标
		borderPath.moveTo(clipBorder.left, clipBorder.top + len);
		borderPath.lineTo(clipBorder.left, clipBorder.top);
		borderPath.lineTo(clipBorder.left + len, clipBorder.top);
		canvas.drawPath(borderPath, paintBorder);
		borderPath.reset();
		borderPath.moveTo(clipBorder.right - len, clipBorder.top);
		borderPath.lineTo(clipBorder.right, clipBorder.top);
		borderPath.lineTo(clipBorder.right, clipBorder.top + len);
		canvas.drawPath(borderPath, paintBorder);
		borderPath.reset();

		borderPath.moveTo(clipBorder.left, clipBorder.bottom - len);
		borderPath.lineTo(clipBorder.left, clipBorder.bottom);
		borderPath.lineTo(clipBorder.left + len, clipBorder.bottom);
		canvas.drawPath(borderPath, paintBorder);
		borderPath.reset();

		borderPath.moveTo(clipBorder.right - len, clipBorder.bottom);
		borderPath.lineTo(clipBorder.right, clipBorder.bottom);
		borderPath.lineTo(clipBorder.right, clipBorder.bottom - len);
		canvas.drawPath(borderPath, paintBorder);

		// 绘制封面提示文字
		if (photoEdit && coverSizeComp) {
			int textSize = ScreenUtil.getInstance().spToPx(12);
			int xOffset = ScreenUtil.getInstance().dpToPxInt(10);
			int yOffset = ScreenUtil.getInstance().dpToPxInt(20);
			Paint textPaint = new TextPaint();
			textPaint.setColor(ColorUtil.parseColorOrBlack("#b3ffffff"));
			textPaint.setTextSize(textSize);
			canvas.drawText("4:5封面预览", clipBorder.left + xOffset, clipBorder.top + yOffset, textPaint);
		}
	}

	/**
	 * 绘制遮罩层和转角角标
	 */
	public void drawOverlay(Canvas canvas) {
		if (circleShape) {
			drawCircleOverlay(canvas);
		} else {
			drawBorderAndCorners(canvas);
			if (photoEdit && coverSizeComp) {
				drawSquareHint(canvas);
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		drawOverlay(canvas);
		//绘制文字
		if (null != tip) {
			final float textStartX = (width - paint.measureText(tip)) / 2f;
			final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// The baseline is the frame bottom plus half the frame top, minus half the text
			// height. Example: frame top 200, bottom 800, text height 30 → 800 + 100 − 15 = 885.
			final float textStartY = clipBorder.bottom + clipBorder.top / 2f - (fontMetrics.descent - fontMetrics.ascent) / 2f;
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(tip, textStartX, textStartY, paint);
		}
	}

	//获取裁剪框
	public Rect getClipBorder() {
		return clipBorder;
	}

	//获取当前变换矩阵的值
	public float[] getClipMatrixValues() {
		final float[] matrixValues = new float[9];
		drawMatrix.getValues(matrixValues);
		return matrixValues;
	}

	//获取当前的缩放比
	public final float getScale() {
		drawMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * If pinching left the image smaller than the frame in either dimension, refits it. The refit
	 * also resets the zoom limits.
	 */
	public void validateImageSize() {
		final RectF rectF = getMatrixRectF();
		final float rectWidth = rectF.width();
		final float rectHeight = rectF.height();
		final int clipBorderWidth = clipBorder.width();
		final int clipBorderHeight = clipBorder.height();
		if (rectWidth < clipBorderWidth || rectHeight < clipBorderHeight) {
			fitImageToClip();
		}
		MLog.logPrintFormat(TAG,"checkClipImageSize rectWidth = %f rectHeight = %f clipBorderWidth = %d clipBorderHeight = %d", rectWidth, rectHeight, clipBorderWidth, clipBorderHeight);
	}

	/**
	 * 限制最大输出宽度
	 */
	public void setMaxOutputWidth(int maxWidth) {
		maxOutputWidth = maxWidth - 2 * clipPadding;
	}

	/**
	 * 裁剪图片
	 */
	public Bitmap clip() {
		final Drawable drawable = getDrawable();
		final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (null == bitmap || bitmap.isRecycled()) {
			return null;
		}
		final float[] matrixValues = new float[9];
		drawMatrix.getValues(matrixValues);

		final float sx = matrixValues[Matrix.MSCALE_X];
		final float drawableWidth = drawable.getIntrinsicWidth();
		final float scale = sx * drawableWidth / bitmap.getWidth();
		final float tx = matrixValues[Matrix.MTRANS_X];
		final float ty = matrixValues[Matrix.MTRANS_Y];
		float realX = (-tx + clipBorder.left) / scale;
		float realY = (-ty + clipBorder.top) / scale;
		float realWidth = clipBorder.width() / scale;
		float realHeight = clipBorder.height() / scale;
		Matrix matrix = null;
		//在图片过大时 控制输出图大小
		if (maxOutputWidth > 0 && realWidth > maxOutputWidth) {
			float smallScale = maxOutputWidth / realWidth;
			matrix = new Matrix();
			matrix.setScale(smallScale, smallScale);
		}
		MLog.logInfo(TAG,"clip cropX = " + realX + ", cropY = " + realY + ", cropWidth = " + realWidth
				+ ", cropHeight = " + realHeight+", scale="+scale);
		// Only the origin is clamped to 0. If the region still runs past the bitmap, createBitmap
		// throws, and the catch below returns null.
		realX = realX >= 0 ? realX : 0;
		realY = realY >= 0 ? realY : 0;

		try {
			return Bitmap.createBitmap(bitmap, (int) realX, (int) realY, (int) realWidth, (int) realHeight, matrix, false);
		} catch (Exception e) {
			MLog.logErrorFormat(TAG, "clip width and height valid width = %s, height = %s", bitmap.getWidth(), bitmap.getHeight());
			return null;
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateClipBorder();
		updateSquareRect();
		//更新后fit图片
		fitImageWhenReady();

	}

	//按照裁剪框宽高比计算图片的大小,并将图片放置在自定义控件的中间
	public void fitImageToClip() {
		//获取drawable
		final Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		final int dWidth = drawable.getIntrinsicWidth();
		final int dHeight = drawable.getIntrinsicHeight();
		//裁剪框的宽高
		final int viewWidth = clipBorder.width();
		final int viewHeight = clipBorder.height();
		//自定义控件宽高
		int width = getWidth();
		int height = getHeight();

		final float scale;
		//缩放系数 （图片的宽高比是否大于裁剪框的宽高比）
		if (dWidth * viewHeight > viewWidth * dHeight) {
			scale = (float) viewHeight / (float) dHeight;
		} else {
			scale = (float) viewWidth / (float) dWidth;
		}

		final float dx = (width - dWidth * scale) * 0.5f;
		final float dy = (height - dHeight * scale) * 0.5f;
		drawMatrix.setScale(scale, scale);
		if (photoEdit && landscape) {
			drawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
		} else {
			drawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
		}
		setImageMatrix(drawMatrix);
		//更新最小放大倍数（因为当前就恰好放置在自定义控件的中间的比例）
		this.minScale = scale;
		//中级放大倍数
		this.mediumScale = scale * 2;
		//最大放大倍数
		this.maxScale = scale * 4;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		MLog.logPrintFormat(TAG,"onScale scale: %f , scaleFactor: %f", getScale(), detector.getScaleFactor());
		//当前还无图片
		if (getDrawable() == null) {
			return true;
		}
		//getScale() 当前控件的缩放比 detector.getScaleFactor() 需要缩放比
		if ((getScale() < maxScale && detector.getScaleFactor() > 1.0f) || ((getScale() > minScale && detector.getScaleFactor() < 1.0f))) {
			focusX = detector.getFocusX();
			focusY = detector.getFocusY();
			float scaleFactor = detector.getScaleFactor();
			float currentScale = getScale() * scaleFactor;
			scaleFactor = (currentScale < minScale) ? (minScale / getScale()) : scaleFactor;
			scaleFactor = (currentScale > maxScale) ? (maxScale / getScale()) : scaleFactor;

			drawMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			limitTranslation();
			setImageMatrix(drawMatrix);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		focusX = detector.getFocusX();
		focusY = detector.getFocusY();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return;
		}
		//最大缩放比
		float scale = maxScale;
		//当前的缩放比
		float currentScale = getScale() * detector.getScaleFactor();
		MLog.logPrintFormat(TAG,"onScaleEnd currentScale = %f maxScale = %f", currentScale, maxScale);
		if (currentScale > scale) {
			//需要的缩放比
			float scaleFactor = scale / getScale();
			MLog.logPrintFormat(TAG, "onScaleEnd scale = %f, scaleFactor = %f, curFocusX = %f, curFocusY = %f", getScale(), scaleFactor, focusX, focusY);
			drawMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			limitTranslation();
			setImageMatrix(drawMatrix);
		}
		//校验最终的图片大小
		validateImageSize();
	}

	/**
	 * 触屏监听的处理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		if (gestureDetector.onTouchEvent(motionEvent)) {
			return true;
		}
		scaleDetector.onTouchEvent(motionEvent);
		//计算多点触摸的中点坐标
		float x = 0;
		float y = 0;
		//获取触点的数目
		int pointerCount = motionEvent.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += motionEvent.getX(i);
			y += motionEvent.getY(i);
		}
		//计算多点的中点坐标
		x = x / pointerCount;
		y = y / pointerCount;

		if (pointerCount != lastPointerCount) {
			dragStarted = false;
			//首次按下的话，触点就是中点
			lastX = x;
			lastY = y;
		}
		lastPointerCount = pointerCount;
		// Only MOVE, UP and CANCEL are acted on; any other action just refreshes the centroid
		// bookkeeping above.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Movement with two or more fingers is left to the scale detector.
				if (pointerCount > 1) {
					return true;
				}
				float dx = x - lastX;
				float dy = y - lastY;
				if (!dragStarted) {
					dragStarted = isBeyondTouchSlop(dx, dy);
				}
				//图片拖拽
				if (dragStarted) {
					if (getDrawable() != null) {
						RectF rectF = getMatrixRectF();
						// 如果宽度不大于裁剪框宽度，则禁止左右移动
						if (rectF.width() <= clipBorder.width()) {
							dx = 0;
						}
						// 如果高度不大于裁剪框高度，则禁止上下移动
						if (rectF.height() <= clipBorder.height()) {
							dy = 0;
						}

						drawMatrix.postTranslate(dx, dy);
						limitTranslation();
						setImageMatrix(drawMatrix);
					}
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Zeroing the count forces the next gesture's first event to reset the drag
				// reference.
				lastPointerCount = 0;
				break;
		}
		return true;
	}

	//手指是否移动了最小距离
	private boolean isBeyondTouchSlop(float dx, float dy) {
		return Math.sqrt((dx * dx) + (dy * dy)) >= 0.0f;
	}

	//动画是否进行中
	public static boolean isAnimating(ClipImageView clipImageView) {
		return clipImageView.animating;
	}

	public static float getMinScale(ClipImageView clipImageView) {
		return clipImageView.minScale;
	}

	//matrix用于处理变换
	public static Matrix getDrawMatrix(ClipImageView clipImageView) {
		return clipImageView.drawMatrix;
	}

	public static float getMediumScale(ClipImageView clipImageView) {
		return clipImageView.mediumScale;
	}

	public static void setAnimating(ClipImageView clipImageView, boolean animating) {
		clipImageView.animating = animating;
	}

	/**
	 * 更新裁剪框
	 */
	private void updateClipBorder() {
		MLog.logPrintFormat(TAG,"updateBorder aspectX = %s, aspectY = %s", aspectX, aspectY);
		int width = getWidth();
		int height = getHeight();
		if (landscape) {
			// Landscape with photoEdit: the frame spans the full view width, its height follows
			// the aspect ratio, and it is vertically centred.
			if (photoEdit) {
				// 图文
				clipBorder.left = 0;
				clipBorder.right = width;
				int clipHeight = clipBorder.width() * aspectY / aspectX;
				if (circleShape) {
					int clipWidth = clipBorder.width();
					clipBorder.top = (height - clipWidth) / 2;
					clipBorder.bottom = clipBorder.top + clipWidth;
				} else {
					clipBorder.top = (height - clipHeight) / 2;
					clipBorder.bottom = clipBorder.top + clipHeight;
				}
				return;
			}
			// Other landscape cases: the height is driven by the padding, and the width follows
			// the aspect ratio, horizontally centred.
			clipBorder.top = clipPadding;
			clipBorder.bottom = height - clipBorder.top;
			int clipWidth = clipBorder.height() * aspectX / aspectY;
			if (circleShape) {
				int clipHeight = clipBorder.height();
				clipBorder.left = (width - clipHeight) / 2;
				clipBorder.right = clipBorder.left + clipHeight;
			} else {
				clipBorder.left = (width - clipWidth) / 2;
				clipBorder.right = clipBorder.left + clipWidth;
			}
		} else {
			int verIndentPx = ScreenUtil.getInstance().dpToPxInt(20);
			// For views shorter than 1.8 times their width, each side gets an extra 20dp inset.
			boolean maxLen = (1f * height / width) < 1.8;
			if (maxLen) {
				clipBorder.left = clipPadding + verIndentPx;
				clipBorder.right = width - clipPadding - verIndentPx;
			} else {
				clipBorder.left = clipPadding;
				clipBorder.right = width - clipBorder.left;
			}
			int clipHeight = clipBorder.width() * aspectY / aspectX;
			if (circleShape) {
				int clipWidth = clipBorder.width();
				clipBorder.top = (height - clipWidth) / 2;
				clipBorder.bottom = clipBorder.top + clipWidth;
			} else {
				clipBorder.top = (height - clipHeight) / 2;
				clipBorder.bottom = clipBorder.top + clipHeight;
			}
		}
	}

	/**
	 * Builds the square used by the 1:1 hint. In landscape, its side equals the frame width and it
	 * is left-aligned and vertically centred. Otherwise, its side is the same horizontal span the
	 * frame uses, vertically centred.
	 */
	private void updateSquareRect() {
		int width = getWidth();
		int height = getHeight();
		if (landscape) {
			squareRect.top = (height - clipBorder.width()) / 2;
			squareRect.bottom = squareRect.top + clipBorder.width();
			int w = squareRect.height();
			squareRect.left = 0;
			squareRect.right = w;
		} else {
			int verIndentPx = ScreenUtil.getInstance().dpToPxInt(20);
			boolean maxLen = (1f * height / width) < 1.8;
			if (maxLen) {
				squareRect.left = clipPadding + verIndentPx;
				squareRect.right = width - clipPadding - verIndentPx;
			} else {
				squareRect.left = clipPadding;
				squareRect.right = width - squareRect.left;
			}
			int clipWidth = squareRect.width();
			squareRect.top = (height - clipWidth) / 2;
			squareRect.bottom = squareRect.top + clipWidth;
		}
	}

	/**
	 * 控件有宽度后再适配图片
	 */
	private void fitImageWhenReady() {
		int width = getWidth();
		if (width != 0) {
			fitImageToClip();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					fitImageToClip();
				}
			});
		}
	}

	@Override
	public void setImageResource(int resId) {
		// Each image setter refits, so loading a new image resets pan and zoom.
		super.setImageResource(resId);
		fitImageWhenReady();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fitImageWhenReady();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageWhenReady();
	}


	/**
	 * These setters neither request layout nor invalidate; the frame picks up the new values only
	 * at the next onLayout.
	 */
	public void setPhotoEdit(boolean photoEdit) {
		this.photoEdit = photoEdit;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public void setAspectRatio(int x, int y) {
		this.aspectX = x;
		this.aspectY = y;
	}

	public void setClipPadding(int clipPadding) {
		this.clipPadding = clipPadding;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setBottomShadowHeight(float bottomShadowHeight) {
		this.bottomShadowHeight = bottomShadowHeight;
		// postInvalidate schedules a redraw and may be called from any thread.
		postInvalidate();
	}

	public void setCoverSizeComp(boolean coverSizeComp) {
		this.coverSizeComp = coverSizeComp;
	}

}
