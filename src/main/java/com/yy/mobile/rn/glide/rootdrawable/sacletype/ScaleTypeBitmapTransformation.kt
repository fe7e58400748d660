/*
 * A Glide bitmap transformation that draws the decoded bitmap into a new bitmap of the requested
 * output size. The placement comes from a matrix built by the given scale type. The disk cache key
 * mixes a fixed class identifier with the scale type's string form. Every instance shares one
 * filtering, dithering Paint.
 */
package com.yy.mobile.rn.glide.rootdrawable.sacletype

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import kotlin.text.Charsets

class ScaleTypeBitmapTransformation(private val scaleType: ScalingUtils.ScaleType) : BitmapTransformation() {

    private val idBytes: ByteArray = ID.toByteArray(Charsets.UTF_8)

    companion object {

        @JvmStatic
        private val sharedPaint by lazy {
            Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        }

        @JvmStatic
        private fun getDefaultPaint(): Paint {
            return sharedPaint
        }

        private const val ID = "com.yy.mobile.rn.ScaleTypeBitmapTransformation"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
        // Two scale types with the same toString output produce the same key and so share cached
        // results.
        messageDigest.update(scaleType.toString().toByteArray(Charsets.UTF_8))
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Non-positive target sizes and the NO_TRANSFORM type return the input bitmap unchanged,
        // without allocating.
        if (outWidth <= 0 || outHeight <= 0 || scaleType == ScalingUtils.ScaleType.NO_TRANSFORM) {
            return toTransform
        }

        val m = Matrix()
        scaleType.getTransform(m, Rect(0, 0, outWidth, outHeight), toTransform.width, toTransform.height, .5F, .5F)
        // The bitmap comes from Glide's pool with the source's config, sized exactly outWidth by
        // outHeight. Regions the matrix leaves uncovered keep the pool bitmap's cleared pixels.
        val result = pool.get(outWidth, outHeight, toTransform.config)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, m, getDefaultPaint())
        // Detaches the canvas so it no longer references the bitmap handed back to Glide.
        canvas.setBitmap(null)

        return result
    }
}
