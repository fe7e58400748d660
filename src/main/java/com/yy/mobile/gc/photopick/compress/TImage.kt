package com.yy.mobile.gc.photopick.compress

/**
 * One picked image on its way through compression.
 */
class TImage(var originalPath: String?) {
    var compressPath: String = originalPath ?: ""
    var isCompressed = false

    companion object {
        @JvmStatic
        fun of(path: String): TImage = TImage(path)
    }
}
