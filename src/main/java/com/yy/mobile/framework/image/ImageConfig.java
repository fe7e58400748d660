/*
 * Pairs a target decode size (ImagePrecision) with a bitmap pixel format (ImageTransparency) for
 * image loading. Eight shared presets combine four screen fractions (full, half, low, tiny) with
 * RGB_565 or ARGB_8888, and class-synchronized getters create them lazily, so each preset is built
 * at most once and then reused. A config can instead carry an explicit pixel size. ImagePrecision
 * resolves its width and height from the screen size on first request and caches them.
 */
package com.yy.mobile.framework.image;

import android.graphics.Bitmap;

import com.yy.mobile.config.BasicConfig;

import com.yy.mobile.util.ScreenUtil;

public class ImageConfig {

    private ImagePrecision precision = ImagePrecision.lowScale;

    /**
     * The (width, height) constructor never sets the format, so explicit-size configs keep this
     * RGB_565 default.
     */
    private ImageTransparency transparency = ImageTransparency.rgb565;


    /**
     * Synchronized on the class so two threads asking at once cannot build two instances; every
     * preset getter below follows the same pattern.
     */
    public static synchronized ImageConfig getHalfPrecisionArgb() {
        if (halfPrecisionArgb == null) {
            halfPrecisionArgb = new ImageConfig(ImagePrecision.halfScale, ImageTransparency.argb8888);
        }
        return halfPrecisionArgb;
    }

    public static synchronized ImageConfig getHalfPrecisionRgb565() {
        if (halfPrecisionRgb565 == null) {
            halfPrecisionRgb565 = new ImageConfig(ImagePrecision.halfScale, ImageTransparency.rgb565);
        }
        return halfPrecisionRgb565;
    }

    public static synchronized ImageConfig getLowPrecisionArgb() {
        if (lowPrecisionArgb == null) {
            lowPrecisionArgb = new ImageConfig(ImagePrecision.lowScale, ImageTransparency.argb8888);
        }
        return lowPrecisionArgb;
    }

    public static synchronized ImageConfig getLowPrecisionRgb565() {
        if (lowPrecisionRgb565 == null) {
            lowPrecisionRgb565 = new ImageConfig(ImagePrecision.lowScale, ImageTransparency.rgb565);
        }
        return lowPrecisionRgb565;
    }

    public static synchronized ImageConfig getFullPrecisionArgb() {
        if (fullPrecisionArgb == null) {
            fullPrecisionArgb = new ImageConfig(ImagePrecision.fullScale, ImageTransparency.argb8888);
        }
        return fullPrecisionArgb;
    }

    public static synchronized ImageConfig getFullPrecisionRgb565() {
        if (fullPrecisionRgb565 == null) {
            fullPrecisionRgb565 = new ImageConfig(ImagePrecision.fullScale, ImageTransparency.rgb565);
        }
        return fullPrecisionRgb565;
    }

    public static synchronized ImageConfig getTinyPrecisionArgb() {
        if (tinyPrecisionArgb == null) {
            tinyPrecisionArgb = new ImageConfig(ImagePrecision.tinyScale, ImageTransparency.argb8888);
        }
        return tinyPrecisionArgb;
    }

    public static synchronized ImageConfig getTinyPrecisionRgb565() {
        if (tinyPrecisionRgb565 == null) {
            tinyPrecisionRgb565 = new ImageConfig(ImagePrecision.tinyScale, ImageTransparency.rgb565);
        }
        return tinyPrecisionRgb565;
    }

    private static ImageConfig halfPrecisionArgb;
    private static ImageConfig halfPrecisionRgb565;
    private static ImageConfig lowPrecisionArgb;
    private static ImageConfig lowPrecisionRgb565;
    private static ImageConfig tinyPrecisionArgb;
    private static ImageConfig tinyPrecisionRgb565;
    private static ImageConfig fullPrecisionArgb;
    private static ImageConfig fullPrecisionRgb565;
    /**
     * Returns the ImagePrecision (size) held by this config; the pixel format comes from
     * getImagePrecision.
     */
    public ImagePrecision getImageSize() {
        return precision;
    }

    public ImageTransparency getImagePrecision() {
        return transparency;
    }

    public ImageConfig(ImagePrecision precision, ImageTransparency transparency) {
        this.precision = precision;
        this.transparency = transparency;
    }

    /**
     * Scale stays 0 in the ImagePrecision built here, so a width or height that is not positive
     * resolves to screen size times 0, which is 0.
     */
    public ImageConfig(int width, int height) {
        this.precision = new ImagePrecision(width, height);
    }

    public static class ImagePrecision {

        public static final ImagePrecision fullScale = new ImagePrecision(1f);
        public static final ImagePrecision halfScale = new ImagePrecision(0.5f);
        public static final ImagePrecision lowScale = new ImagePrecision(0.3f);
        public static final ImagePrecision tinyScale = new ImagePrecision(0.1f);

        private int width;
        private int height;

        // Fraction of the screen size used when no explicit size is given
        private float scale;

        public ImagePrecision(float scale) {
            this.scale = scale;
        }

        public ImagePrecision(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Returns the explicit or already cached height; otherwise stores screen height times
         * scale, truncated. For example, a 1920-pixel screen with halfScale gives 960, and later
         * calls return 960 without asking the screen again. If the screen query throws, 300 is
         * stored instead. The presets are shared static objects, so every config using a preset
         * shares its cached value.
         */
        public int getHeight() {
            if (height > 0) return height;
            try {
                height = (int) (ScreenUtil.getInstance().getScreenHeight() * scale);
            } catch (Exception e) {
                height = 300;
            }
            return height;
        }

        /**
         * Width follows the same rule: a 1080-pixel-wide screen with lowScale gives (int)(1080 *
         * 0.3) = 324, which is cached; 300 on failure.
         */
        public int getWidth() {
            if (width > 0) return width;
            try {
                width = (int) (ScreenUtil.getInstance().getScreenWidth() * scale);
            } catch (Exception e) {
                width = 300;
            }
            return width;
        }
    }

    public static class ImageTransparency {

        /**
         * RGB_565 has no alpha channel and uses 2 bytes per pixel; ARGB_8888 keeps alpha at 4
         * bytes per pixel.
         */
        public static final ImageTransparency rgb565 = new ImageTransparency(Bitmap.Config.RGB_565);
        public static final ImageTransparency argb8888 = new ImageTransparency(Bitmap.Config.ARGB_8888);

        public Bitmap.Config getBitmapConfig() {
            return config;
        }

        private Bitmap.Config config;

        public ImageTransparency(Bitmap.Config config) {
            this.config = config;
        }
    }
}
