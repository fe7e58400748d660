package com.yy.mobile.util

import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/**
 * File helpers of the photo editing flow and of downloads.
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

    /** The file name that [uri] ends in (its last path segment), "" when it has none. */
    @JvmStatic
    fun getUriFileName(uri: Uri): String = uri.lastPathSegment ?: ""
}
