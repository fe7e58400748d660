package com.yy.mobile.util

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * File helpers of the photo editing flow.
 */
object FileUtils {

    /** Writes [bitmap] to [path] in [format] at [quality] (0-100), making its folder if missing; false on failure. */
    @JvmStatic
    fun saveBitmapToFile(bitmap: Bitmap, path: String, format: Bitmap.CompressFormat, quality: Int): Boolean {
        val file = File(path)
        file.parentFile?.mkdirs()
        return try {
            FileOutputStream(file).use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            false
        }
    }
}
