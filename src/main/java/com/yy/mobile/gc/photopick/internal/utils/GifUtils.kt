/*
 * Tells whether a file name ends in a gif extension.
 */
package com.yy.mobile.gc.photopick.internal.utils

class GifUtils {
    companion object {
        fun isGifFile(fileName: String): Boolean {
            val dotIndex = fileName.lastIndexOf(".")
            // 没有扩展名的文件不是gif
            if (dotIndex < 0) {
                return false
            }
            val subPath = fileName.substring(dotIndex)
            // Only ".gif" or ".GIF" match, so "photo.Gif" returns false.
            return subPath.endsWith(".gif") || subPath.endsWith(".GIF")
        }
    }
}
