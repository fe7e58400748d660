/*
 * Compresses each image of a list one after another on a new thread and then calls the listener
 * through the main looper. An image is rewritten only when it exceeds the config's byte size or
 * pixel bound; the JPEG copy goes into the cache directory, and its path and the compressed flag
 * are set on that same TImage. The listener receives the very list it was given. Instances come
 * only from the companion's compress, and nothing runs until start is called.
 */
package com.yy.mobile.gc.photopick.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

/**
 * Compresses on a worker thread and answers on the main thread. An image within the config's limits,
 * or one that is no readable file, keeps its original path.
 */
class CompressImageImpl private constructor(
    private val context: Context,
    private val config: CompressConfig,
    private val images: ArrayList<TImage>,
    private val listener: CompressImage.CompressListener
) : CompressImage {

    override fun start() {
        Thread {
            var error: String? = null
            // A failing image does not stop the loop, so the later images are still tried; each
            // failure overwrites error, so the last message is the one reported.
            for (image in images) {
                try {
                    compress(image)
                } catch (e: Exception) {
                    error = e.message ?: e.toString()
                }
            }
            // The whole list is passed even on error, so images that did compress still carry
            // their new paths.
            Handler(Looper.getMainLooper()).post {
                if (error == null) listener.onSuccess(images) else listener.onError(images, error)
            }
        }.start()
    }

    private fun compress(image: TImage) {
        val file = File(image.originalPath ?: return)
        if (!file.isFile) return
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // A bounds-only decode reads just the header; when it fails, outWidth and outHeight are
        // -1, so longer is -1 and only the byte size decides.
        val longer = maxOf(bounds.outWidth, bounds.outHeight)
        if (file.length() <= config.maxSize && longer <= config.maxPixel) return
        var sample = 1
        // Power-of-two sampling, e.g. maxPixel 1280 and a 4000-pixel side: 4000 and 2000 are too
        // big, 1000 fits, so sample is 4. When only the byte size is over, sample stays 1 and the
        // image is re-encoded at full size.
        while (longer / sample > config.maxPixel) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalStateException("cannot decode ${file.path}")
        // The timestamp keeps copies of same-named files apart; the original file is never written
        // to.
        val out = File(context.cacheDir, "compress_${System.currentTimeMillis()}_${file.nameWithoutExtension}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        bitmap.recycle()
        image.compressPath = out.path
        image.isCompressed = true
    }

    companion object {
        @JvmStatic
        fun compress(
            context: Context,
            config: CompressConfig,
            images: ArrayList<TImage>,
            listener: CompressImage.CompressListener
        ): CompressImage = CompressImageImpl(context, config, images, listener)
    }
}
