/*
 * Loads an image file into a ClipImageView at a reduced sample rate and, when a crop is requested,
 * reads the chosen area back from the file at full resolution. attachClipImageView must run first,
 * since it stores the view and listens for layout; initClipParams then reads the screen width and
 * decodes, and later width changes decode again. Each decode stores the EXIF rotation, the
 * unrotated source size and the sample size, which decodeClippedBitmap uses to map the view's crop
 * border onto file pixels. When nothing was downsampled, or the region read fails, the view's own
 * crop of the preview bitmap is returned.
 */
package com.yy.mobile.gc.photopick.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.gc.photopick.internal.widget.ClipImageView;
import com.yy.mobile.util.log.MLog;

import java.io.IOException;

public class ClipImagePresent implements IClipImagePresenter, View.OnLayoutChangeListener {
    public static final String TAG = "clipImagePresent";
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Divisor used for the preview decode; 0 until decodeAndSetImage first gets past its width
     * check.
     */
    private int sampleSize;
    private int screenWidth;
    /**
     * Width from the last layout pass; while it is 0 no decode happens.
     */
    private int clipViewWidth;
    private String imagePath;
    private int orientation;
    private ClipImageView clipImageView;

    /**
     * 根据原始图片大小和当前控件宽度  计算采样大小
     */
    private static int computeSampleSize(int sourceSize, int reqsize) {
        // Doubles the divisor while half of the current decoded size still exceeds reqsize, e.g.
        // sourceSize 4000, reqsize 1080: 2000 > 1080 gives 2, then 1000 stops, so 2. Sizes up to
        // twice reqsize, and zero or negative sizes, return 1.
        int inSampleSize = 1;
        long targetRatio = sourceSize / 2;
        while (targetRatio > reqsize) {
            inSampleSize *= 2;
            targetRatio /= 2;
        }
        return inSampleSize;
    }

    //压缩后的矩形坐标 转成 原始图片矩形坐标
    private Rect rotateRect(RectF destRect) {
        Rect sourceRect;
        // Inverts the EXIF rotation so the rectangle is in the file's unrotated pixels, as
        // BitmapRegionDecoder expects; e.g. a 4000x3000 source at 90 degrees with display rect
        // (0,100,500,600) becomes (100,2500,600,3000).
        switch (orientation) {
            case 90:
                sourceRect = new Rect((int) destRect.top, (int) (sourceHeight - destRect.right),
                        (int) destRect.bottom, (int) (sourceHeight - destRect.left));
                break;
            case 180:
                sourceRect = new Rect((int) (sourceWidth - destRect.right), (int) (sourceHeight - destRect.bottom),
                        (int) (sourceWidth - destRect.left), (int) (sourceHeight - destRect.top));
                break;
            case 270:
                sourceRect = new Rect((int) (sourceWidth - destRect.bottom), (int) destRect.left,
                        (int) (sourceWidth - destRect.top), (int) destRect.right);
                break;
            case 0:
            default:
                sourceRect = new Rect((int) destRect.left, (int) destRect.top, (int) destRect.right, (int) destRect.bottom);
        }
        return sourceRect;
    }

    /**
     * 读取图片属性：旋转的角度
     */
    public static int readExifRotation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flip and transpose orientations fall to the default and are treated as unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: // 旋转90度
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: // 旋转180度
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: // 旋转270度
                    return 270;
                case ExifInterface.ORIENTATION_NORMAL: // 未旋转
                default:
                    return 0;
            }
        } catch (IOException e) {
            MLog.logExceptionError(TAG, e);
        }
        return 0;
    }

    private void clearImage() {
        clipImageView.post(new Runnable() {
            @Override
            public void run() {
               clipImageView.setImageBitmap((Bitmap) null);
            }
        });
    }

    /**
     * 计算压缩比例，并显示压缩后的图片
     */
    private void decodeAndSetImage(String from) {
        // No layout yet; onLayoutChange calls this again once the view has a width.
        if (clipViewWidth <= 0) {
            return;
        }
        try {
            orientation = readExifRotation(imagePath);
            boolean disOrientation = orientation == 270 || orientation == 90;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decode: fills outWidth and outHeight without allocating pixels, giving
            // the unrotated size that rotateRect relies on.
            BitmapFactory.decodeFile(imagePath, options);
            sourceWidth = options.outWidth;
            sourceHeight = options.outHeight;

            // 根据图片大小和旋转角度 计算合适这个图片的 采样大小
            int size = disOrientation ? options.outHeight : options.outWidth;
            sampleSize = computeSampleSize(size, clipViewWidth);

            // Floors the divisor for large images whatever the view width, e.g. a 3000 px side in
            // a 1440 px view: computeSampleSize gives 2, then the 2048 rule raises it to 4.
            if (size > 2048 && sampleSize < 4) {
                sampleSize = 4;
            } else if (size > 1080 && sampleSize < 2) {
                sampleSize = 2;
            }

            // 按照计算的采样大小显示图片
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // RGB_565 uses two bytes per pixel and drops alpha, which a photo preview does not
            // need.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            MLog.logDebugMessage(TAG, from + " mClipImageViewWidth=" + clipViewWidth + " SourceWidth=" + sourceWidth + " SourceHeight="
                    + sourceHeight + " mSampleSize=" + sampleSize);

            // 根据角度处理照片旋转
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap roate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                // createBitmap can hand back the same object, so the source is recycled only when
                // a new bitmap was made.
                if (roate != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = roate;
            }
            clipImageView.setImageBitmap(bitmap);
            clipImageView.invalidate();
        } catch (Throwable e) {
            // Throwable also covers OutOfMemoryError; on failure the view keeps its previous
            // image.
            MLog.logExceptionError(TAG, e);
        }
    }

    /**
     * 初始化编辑裁剪参与相关参数
     */
    @Override
    public void initClipParams(String path) {
        imagePath = path;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) BasicConfig.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The same screen width later caps the width of the bitmap decodeClippedBitmap returns.
        clipImageView.setMaxOutputWidth(screenWidth);
        // 计算压缩比例，并显示图片
        decodeAndSetImage("initClipParaInfo");
    }

    @Override
    public void attachClipImageView(ClipImageView clipImageView) {
        this.clipImageView = clipImageView;
        // Width changes from now on trigger a fresh decode through onLayoutChange.
        clipImageView.addOnLayoutChangeListener(this);
    }

    @Override
    public void setImagePath(String path) {
        // Only stores the path; the image is decoded on the next initClipParams or width change.
        imagePath = path;
    }

    @Override
    public Bitmap getClipBitmap() {
        return decodeClippedBitmap();
    }

    public static ClipImageView getClipImageView(ClipImagePresent imagePresent) {
        return imagePresent.clipImageView;
    }

    /**
     * 根据裁剪界面的信息  到源文件读取对应的区域
     *
     */
    public Bitmap decodeClippedBitmap() {
        // 采样率为1没有压缩 不需要剪切图片
        if (sampleSize <= 1) {
            // A divisor of 1 or 0 means the preview already holds full-resolution pixels, so the
            // view's own crop is enough.
            return clipImageView.clip();
        }
        float[] values = clipImageView.getClipMatrixValues();
        // Android Matrix layout: index 0 is the x scale, 2 and 5 the x and y translation of the
        // preview bitmap in the view.
        float scale = values[0];
        float dtX = values[2];
        float dtY = values[5]; // 当前剪切图片的大小和位移

        Rect clipBorder = clipImageView.getClipBorder();
        // View coordinates become full-resolution rotated-image coordinates, e.g. border left 100,
        // dtX -50, scale 2, sampleSize 4: (100+50)/2*4 = 300.
        float left = (clipBorder.left - dtX) / scale * sampleSize;
        float top = (clipBorder.top - dtY) / scale * sampleSize;

        // width, height必须用原图的实际数据来计算，
        // 而scale又是相对当前预览图而言的数据，所以就有了scale*sampleSize的转换。
        float width = clipBorder.width() / scale * sampleSize;
        float height = clipBorder.height() / scale * sampleSize;

        // 将屏幕上的矩形坐标 转化为 原始图片的矩形坐标
        RectF clipRectF = new RectF(left, top, left + width, top + height);
        // The decoder reads the file unrotated, so the region is read in source orientation and
        // the matrix rotates it back.
        Rect sourceRect = rotateRect(clipRectF);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Matrix matrix = new Matrix();
        matrix.setRotate(orientation);

        // Keeps the output no wider than the screen, e.g. width 4000, screen 1080: inSampleSize 2
        // decodes 2000 px, then 1080/2000 = 0.54 scales it to 1080.
        if (screenWidth > 0 && width > screenWidth) {
            // decode设置inSampleSize值后，宽高只可能为原尺寸的1/inSampleSize，
            // 再按屏幕宽度缩放输出图片。
            options.inSampleSize = computeSampleSize((int) width, screenWidth);
            float scaleFactor = width / options.inSampleSize;
            float scaleImage = screenWidth / scaleFactor;
            matrix.postScale(scaleImage, scaleImage);
        }

        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(imagePath, false);
            Bitmap bitmap = decoder.decodeRegion(sourceRect, options);
            // 对选取的区域进行旋转和缩放
            Bitmap retBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, false);
            // Recycled early to free the decoder; the finally block checks isRecycled, so it is
            // not recycled twice.
            if (decoder != null && !decoder.isRecycled()) {
                decoder.recycle();
            }
            return retBitmap;
        } catch (Throwable e) {
            // Any failure, including running out of memory, falls back to the preview-resolution
            // crop.
            return clipImageView.clip();
        } finally {
            if (decoder != null && !decoder.isRecycled()) {
                decoder.recycle();
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        // Decodes again only when the width actually changes, a path is set and the view is
        // visible.
        if (clipViewWidth != width) {
            clipViewWidth = width;
            String path = imagePath;
            if (path != null && path.length() > 0) {
                if (v.isShown()) {
                    decodeAndSetImage("onLayoutChange");
                }
            }
        }
        MLog.logDebugMessage(TAG, "oldWidth=" + width + " mClipImageViewWidth=" + clipViewWidth);
    }
}
