package tv.athena.util.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.yy.mobile.util.log.MLog
import java.io.File
import java.io.FileOutputStream

/**
 * Scales image files down.
 */
object YYImageUtils {

    private const val TAG = "YYImageUtils"

    /**
     * Scales the image at [path] down to fit [config] (keeping its aspect ratio when [keepRatio],
     * else to exactly that size) and writes it back at [quality]; an image that already fits is
     * left alone. False when the file can't be read or written.
     */
    @JvmStatic
    fun resizeImage(path: String, keepRatio: Boolean, config: ImageConfig, quality: Int): Boolean {
        return try {
            val bitmap = BitmapFactory.decodeFile(path) ?: return false
            if (bitmap.width <= config.width && bitmap.height <= config.height) {
                return true
            }
            val scale = minOf(config.width.toFloat() / bitmap.width, config.height.toFloat() / bitmap.height)
            val width = if (keepRatio) (bitmap.width * scale).toInt() else config.width
            val height = if (keepRatio) (bitmap.height * scale).toInt() else config.height
            val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(width, 1), maxOf(height, 1), true)
            val format = if (path.lowercase().endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            FileOutputStream(File(path)).use { scaled.compress(format, quality, it) }
            true
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(TAG, "resizeImage $path", e)
            false
        }
    }

    /**
     * Writes the image at [srcPath] to [dstPath] as JPEG, scaled down by [matrix] to fit
     * [maxWidth] x [maxHeight] with its aspect ratio kept ([scale] is the factor used when no bound
     * is given). False when the file can't be read or written.
     */
    @JvmStatic
    fun resizeImage(srcPath: String, dstPath: String, maxWidth: Int, maxHeight: Int, matrix: Matrix, scale: Float): Boolean {
        return try {
            val bitmap = BitmapFactory.decodeFile(srcPath) ?: return false
            val factor = if (maxWidth > 0 && maxHeight > 0) {
                minOf(1f, maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
            } else scale
            matrix.postScale(factor, factor)
            val scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            FileOutputStream(File(dstPath)).use { scaled.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            true
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(TAG, "resizeImage $srcPath", e)
            false
        }
    }
}
