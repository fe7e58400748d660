package com.yy.mobile.gc.photopick.compress

/**
 * How picked images are compressed: an image larger than maxSize bytes or maxPixel on its longer side
 * is scaled down and saved as a JPEG copy; isEnableReserveRaw keeps the original file.
 */
class CompressConfig(val maxSize: Long, val maxPixel: Int, val isEnableReserveRaw: Boolean) {
    companion object {
        /**
         * Keeps every image as picked.
         */
        @JvmStatic
        fun noCompress(): CompressConfig = CompressConfig(Long.MAX_VALUE, Int.MAX_VALUE, true)
    }
}
