package com.yy.mobile.gc.photopick

/**
 * The photo picker's shared values.
 */
class GalleryConst {

    /**
     * The largest picture an edited photo is kept at: its bound in pixels, the scale resizing uses
     * and the JPEG quality.
     */
    class PhotoQuality(val width: Int, val height: Int, val scale: Float, val quality: Int)
}
