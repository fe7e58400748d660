package com.yy.mobile.framework.imageloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.image.ImageConfig;
import com.yy.mobile.framework.image.RecycleImageView;
import com.yy.mobile.http.Cache;
import com.yy.mobile.http.DiskCache;
import com.yy.mobile.http.HttpLog;
import com.yy.mobile.http.httpsparser.HttpsParser;

import java.io.File;

/**
 * 图片加载工具类
 */
public class ImageUtil {
    /**
     * Stays null until initDiskCache runs, so getDiskCache returns null before that.
     */
    private static Cache diskCache = null;

    /**
     * 对解码参数的附加处理，目前为空实现
     *
     * @param options
     * @param decodeArgument 附加的解码参数
     */
    @TargetApi(11)
    private static void applyOptions(BitmapFactory.Options options, Object decodeArgument) {
    }

    /**
     * 计算合适的scale
     *
     * @param options 图片解码参数
     * @param reqW    目标宽度
     * @param reqH    目标高度
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqW, int reqH) {
        // Reads the bounds filled by a decode with inJustDecodeBounds set. Example: 4000x3000
        // against 1000x1000 gives height ratio 3 and width ratio 4, so the smaller ratio, 3, is
        // used. The pixel check then gives 12,000,000 / 9 ≈ 1,333,333, which is within the cap of
        // 2,000,000, so the result is 3.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // No downsampling unless the image is larger than the target in at least one dimension;
        // otherwise the result is 1.
        if (height > reqH || width > reqW) {
            // Calculate ratios of height and width to requested height and width
            int heightRatio = Math.round((float) height / (float) reqH);
            int widthRatio = Math.round((float) width / (float) reqW);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            int ratio = heightRatio < widthRatio ? heightRatio : widthRatio;
            // Math.round can give 0 when one side is under half its target, e.g. 100 against 300
            // gives round(0.33) = 0. The ratio is then ignored and 1 is kept.
            if (ratio > 0) {
                inSampleSize = ratio;
            }


            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the device.
            // So we give more memory. If you run into oom some time later ,
            // use this method carefully and consider setting
            // android:largeHeap="true" in your manifest.
            final float totalPixels = width * height;
            // The budget is twice the requested pixel count, so the loop below only grows
            // inSampleSize for images much larger than the target in area.
            final float totalReqPixelsCap = reqW * reqH * 2;

            // Steps up by 1 until the sampled pixel count fits the budget and neither sampled side
            // exceeds 4096.
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap || isSampleSizeTooLarge(inSampleSize, width, height)) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * 解码得到格式化后的 Bitmap。如果屏幕过大，以高宽度优先加载
     *
     * @param imgPath path {@link String}
     * @return {@link Bitmap}
     */
    public static Bitmap decodeSampledBitmapFile(String imgPath, ImageConfig decodeConfig) {
        // Same decode without EXIF rotation.
        return decodeSampledBitmapFile(imgPath, decodeConfig, false);
    }

    /**
     * 从文件中再次解码得到格式化后的 Bitmap。如果屏幕过大，以高宽度优先加载
     *
     * @param imgPath path {@link String}
     * @return {@link Bitmap}
     */
    public static Bitmap decodeSampledBitmapFile(String imgPath, ImageConfig decodeConfig, boolean isNeedRotate) {
        Bitmap bitmap = null;
        // Returns null for a null or empty path and for a missing file. The reason is logged only
        // in debug builds.
        if (imgPath == null || imgPath.length() == 0) {
            if (HttpLog.isDebuggable()) {
                HttpLog.logDebug("DecodeSampledBitmapFile path is empty");
            }
            return null;
        }
        File file = new File(imgPath);
        if (!file.exists()) {
            if (HttpLog.isDebuggable()) {
                HttpLog.logDebug("DecodeSampledBitmapFile file not exists");
            }
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeConfig is dereferenced, so it must be non-null here. The byte-array and resource
        // variants fall back to RGB_565 instead.
        options.inPreferredConfig = decodeConfig.getImagePrecision().getBitmapConfig();
        // The bounds pass only fills outWidth and outHeight; no pixels are allocated and its
        // return value is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight());
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // On OutOfMemoryError the bitmap stays null and a GC is requested, so callers must handle
        // null.
        try {
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        } catch (OutOfMemoryError e) {
            HttpLog.logError(e, "Decode file oom.");
            System.gc();
        }
        // If decoding failed, bitmap is null here. rotateBitmapByExif then catches the resulting
        // exception and returns null.
        if (isNeedRotate) {
            bitmap = rotateBitmapByExif(imgPath, bitmap);
        }
        return bitmap;
    }

    /**
     * 从 byte 数组中解码,得到格式化后的 Bitmap
     *
     * @param data                   bitmap 的数据
     * @param width                  目标宽
     * @param height                 目标高
     * @param decodeInBitmapArugment 附加的解码参数，交给 applyOptions 处理
     * @return
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int width, int height, Object decodeInBitmapArugment, ImageConfig config) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = (config != null ? config.getImagePrecision().getBitmapConfig() : Bitmap.Config.RGB_565);
        // data must be non-null because data.length is read.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // applyOptions has an empty body, so decodeInBitmapArugment has no effect on the decode.
        applyOptions(options, decodeInBitmapArugment);
        // No OutOfMemoryError handling here, unlike the file and resource variants; it reaches the
        // caller.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * 从 byte 数组中解码,得到格式化后的 Bitmap
     *
     * @param data byte[]
     * @return bitmap
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, ImageConfig decodeConfig) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A null config means RGB_565 with the low-precision size as the target.
        options.inPreferredConfig = (decodeConfig != null ? decodeConfig.getImagePrecision().getBitmapConfig() : Bitmap.Config.RGB_565);
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Calculate inSampleSize
        if (decodeConfig == null) {
            options.inSampleSize = calculateInSampleSize(options, ImageConfig.getLowPrecisionRgb565().getImageSize().getWidth(),
                    ImageConfig.getLowPrecisionRgb565().getImageSize().getHeight());
        } else {
            options.inSampleSize = calculateInSampleSize(options, decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight());
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * 从 resource 中加载并且 decode ，得到格式化后的bitmap。
     */
    public static Bitmap decodeSampledBitmapFromResourceId(Context context, int resId, int reqWidth, int reqHeight, ImageConfig decodeConfig) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = decodeConfig != null ? decodeConfig.getImagePrecision().getBitmapConfig() : Bitmap.Config.RGB_565;
        // The bounds pass only; it reads dimensions without allocating pixels.
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap result = null;
        // On OutOfMemoryError the result is null and a GC is requested.
        try {
            result = BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            HttpLog.logError(e, "decodeSampledBitmapFromResourceId oom.");
            System.gc();
        }
        return result;
    }

    /**
     * 从 resource 中加载并且 decode ，得到格式化后的bitmap。
     */
    public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, ImageConfig decodeConfig) {
        // decodeConfig must be non-null; its size is the target and its precision the pixel
        // format.
        return decodeSampledBitmapFromResourceId(context, resId, decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight(), decodeConfig);
    }

    /**
     * 从 resourceid 加载出一个 Drawable 对象。如果存在内存缓存直接返回，不存在解析出来之后，缓存到内存缓存中，然后返回。
     *
     * @param drawableWidth
     * @param drawableHeight
     * @param resource       resource id
     * @return
     */
    public static BitmapDrawable loadResourceDrawable(int drawableWidth, int drawableHeight, int resource) {
        // The size is part of the key, so the same resource at different sizes is cached
        // separately.
        String key = buildCacheKey(String.valueOf(resource), drawableWidth, drawableHeight);
        BitmapDrawable drawable = ImageLoader.getCachedBitmap(key);
        // For resource <= 0 nothing is decoded, and the cached drawable or null is returned.
        if (drawable == null && resource > 0) {
            // A null config here means RGB_565 decoding.
            Bitmap temp = decodeSampledBitmapFromResourceId(BasicConfig.getInstance().getAppContext(), resource, drawableWidth, drawableHeight, null);
            drawable = new BitmapDrawable(BasicConfig.getInstance().getAppContext().getResources(), temp);
            // If decoding failed, a drawable wrapping a null bitmap is still returned but not
            // cached, so the next call tries again.
            if (temp != null) {
                ImageLoader.cacheDrawable(key, drawable);
            }
            return drawable;
        } else {
            return drawable;
        }
    }

    /**
     * 从 resourceid 加载出一个 Drawable 对象。如果存在内存缓存直接返回，不存在解析出来之后，缓存到内存缓存中，然后返回。
     *
     * @param decodeConfig
     * @param resource     resource id
     * @return
     */
    public static BitmapDrawable loadResourceDrawable(int resource, ImageConfig decodeConfig) {
        // decodeConfig must be non-null because its size builds the key.
        String key = buildCacheKey(String.valueOf(resource), decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight());
        BitmapDrawable drawable = ImageLoader.getCachedBitmap(key);
        if (drawable == null && resource > 0) {
            Bitmap temp = decodeSampledBitmapFromResource(BasicConfig.getInstance().getAppContext(), resource, decodeConfig);
            drawable = new BitmapDrawable(BasicConfig.getInstance().getAppContext().getResources(), temp);
            // A failed decode is returned uncached, so later calls retry.
            if (temp != null) {
                ImageLoader.cacheDrawable(key, drawable);
            }
            return drawable;
        } else {
            return drawable;
        }
    }

    /**
     * A null bitmap counts as 0 bytes.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getByteCount();
    }

    /**
     * 获取缓存对象
     *
     * @return 缓存对象
     */
    public static Cache getDiskCache() {
        return diskCache;
    }

    /**
     * 构建缓存 key
     *
     * @param url
     * @param extraWidth
     * @param extraHeight
     * @return
     */
    private static String buildCacheKey(String url, int extraWidth, int extraHeight) {
        // Example: width 100 and height 200 give "100#W200#H" followed by the result of
        // HttpsParser.upgradeToHttps(url).
        return extraWidth + "#W" + extraHeight + "#H" + HttpsParser.upgradeToHttps(url);
    }

    /**
     * 初始化缓存文件。
     *
     * @param uniqueName
     */
    public static void initDiskCache(String uniqueName) {
        // Only the first call creates the cache; later calls keep it and ignore their uniqueName.
        synchronized (Cache.class) {
            if (diskCache == null) {
                // 20971520 bytes is 20 * 1024 * 1024, i.e. 20 MiB.
                diskCache = new DiskCache(DiskCache.getDiskCacheDir(BasicConfig.getInstance().getAppContext(), uniqueName), 20971520L, 0.15F);
                diskCache.initialize();
            }
        }

    }

    /**
     * 判断按该采样率缩放后，图片的宽或高是否仍然超过 4096。
     *
     * @param sampleSize The value to be used in inSampleSize of BitmapFactory.Options
     * @param width      Width of image to load
     * @param height     Height of image to load
     * @return <b>true</b> - if size of subsampled bitmap is too large for loading to memory
     */
    public static boolean isSampleSizeTooLarge(int sampleSize, int width, int height) {
        // Values above 2 are rounded down to an even number: 3 becomes 2, 5 becomes 4, 7 becomes
        // 6. Values 1 and 2 are unchanged.
        if (sampleSize > 2) {
            //采样率大于 2 时向下取为 2 的倍数
            sampleSize = sampleSize / 2 * 2;
        }
        // The limit is strict, so exactly 4096 passes. Example: width 9000 with sampleSize 3 is
        // checked at 2, giving 4500, which is too large.
        return width / sampleSize > 4096 || height / sampleSize > 4096;
    }

    /**
     * Used to set background resource ID.
     *
     * @param resId            resource Id
     */
    public static void setViewBackgroundResource(int resId, View view,
                                                 ImageConfig decodeConfig) {

        // A null view is ignored silently; decodeConfig must still be non-null when a view is
        // given.
        if(view == null){
            return;
        }

        view.setBackground(loadResourceDrawable(decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight(), resId));

    }

    /**
     * Used to set background by resource name.
     *
     * @param resName          resource name,eg.b_broadcast_share
     * @param view
     * @param decodeConfig
     * @param defaultResId     default resource id,when the view background resource name invalid.
     */
    public static void setViewBackgroundByName(String resName,
                                               View view, ImageConfig decodeConfig, int defaultResId) {

        if(view == null){
            return;
        }

        // getIdentifier returns 0 when no drawable with that name exists in the app package.
        int backgroundId = BasicConfig.getInstance().getAppContext().getResources().getIdentifier(resName, "drawable", BasicConfig.getInstance().getAppContext().getPackageName());
        if (backgroundId == 0) { //If the resource name is invalid,will show a default background drawable.
            backgroundId = defaultResId;
        }
        // If defaultResId is also 0 and nothing is cached under that key, the background is set to
        // null.
        view.setBackground(loadResourceDrawable(decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight(), backgroundId));
    }

    public static void setRecycleViewBackgroundByName(String resName,
                                               RecycleImageView recycleImageView, ImageConfig decodeConfig, int defaultResId) {
        if(recycleImageView == null){
            HttpLog.logInfo("recycleImageView is null");
            return;
        }

        // A name lookup of 0 falls back to defaultResId.
        int backgroundId = BasicConfig.getInstance().getAppContext().getResources().getIdentifier(resName, "drawable", BasicConfig.getInstance().getAppContext().getPackageName());
        if (backgroundId == 0) { //If the resource name is invalid,will show a default background drawable.
            backgroundId = defaultResId;
        }
        // RecycleImageView is given the drawable through setBackgroundDrawable rather than
        // setBackground.
        recycleImageView.setBackgroundDrawable(loadResourceDrawable(decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight(), backgroundId));
    }

    /**
     * Used to set ImageView source resource ID.
     *
     * @param resId            resource Id,eg.R.drawable.fpic_back_default_ic
     * @param imageView
     * @param decodeConfig
     */
    public static void setImageViewResource(int resId,
                                            ImageView imageView, ImageConfig decodeConfig) {
        if(imageView == null){
            HttpLog.logInfo("recycleImageView is null");
            return;
        }
        imageView.setImageDrawable(loadResourceDrawable(decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight(), resId));
    }

    public static void setRecycleImageViewResource(int resId,
                                            RecycleImageView recycleImageView, ImageConfig decodeConfig) {

        if(recycleImageView == null){
            HttpLog.logInfo("recycleImageView is null");
            return;
        }

        recycleImageView.setImageDrawable(loadResourceDrawable(decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight(), resId));
    }

    /**
     * Used to set ImageView source by resource name.
     *
     * @param resName          resource name,eg.b_broadcast_share
     * @param imageView
     * @param decodeConfig
     * @param defaultResId     default resource id,when the view source resource name invalid.
     */
    public static void setImageViewByName(String resName,
                                          ImageView imageView, ImageConfig decodeConfig, int defaultResId) {
        if(imageView == null){
            HttpLog.logInfo("recycleImageView is null");
            return;
        }

        // An unknown name yields 0, and defaultResId is used in its place.
        int sourceId = BasicConfig.getInstance().getAppContext().getResources().getIdentifier(resName, "drawable", BasicConfig.getInstance().getAppContext().getPackageName());
        if (sourceId == 0) { //If the resource name is invalid,will show a default drawable.
            sourceId = defaultResId;
        }
        imageView.setImageDrawable(loadResourceDrawable(decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight(), sourceId));
    }

    public static void setRecycleImageViewByName(String resName,
                                          RecycleImageView recycleImageView, ImageConfig decodeConfig, int defaultResId) {
        if(recycleImageView == null){
            HttpLog.logInfo("recycleImageView is null");
            return;
        }
        int sourceId = BasicConfig.getInstance().getAppContext().getResources().getIdentifier(resName, "drawable", BasicConfig.getInstance().getAppContext().getPackageName());
        if (sourceId == 0) { //If the resource name is invalid,will show a default drawable.
            sourceId = defaultResId;
        }
        recycleImageView.setImageDrawable(loadResourceDrawable(decodeConfig.getImageSize().getWidth(), decodeConfig.getImageSize().getHeight(), sourceId));
    }

    /**
     * @param path bitmap 的路径
     * @param bmp  需要处理的 bitmap
     * @return
     */
    public static Bitmap rotateBitmapByExif(String path, Bitmap bmp) {
        try {
            ExifInterface ei = new ExifInterface(path);
            // A file without an orientation tag is treated as ORIENTATION_NORMAL, so no rotation
            // is applied.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();

            int rotateAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateAngle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateAngle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateAngle = 270;
                    break;

                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;

                // Normal and all unlisted orientations rotate by 0 degrees.
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
            matrix.postRotate(rotateAngle);
            // Rotations of 90 and 270 swap the width and height of the result. Filtering is off.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        } catch (Exception e) {
            HttpLog.logError(e, "RotateBitmap error");
        }
        return bmp;
    }


}
