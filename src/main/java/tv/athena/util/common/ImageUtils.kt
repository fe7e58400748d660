package tv.athena.util.common

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Bitmap helpers of the athena utilities.
 */
object ImageUtils {

    /**
     * Writes the bitmap to path in the given format (quality 100), creating the parent folder; false when the
     * file can't be written.
     */
    @JvmStatic
    fun save(bitmap: Bitmap, path: String, format: Bitmap.CompressFormat): Boolean = try {
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(format, 100, it) }
    } catch (e: Exception) {
        false
    }
}
