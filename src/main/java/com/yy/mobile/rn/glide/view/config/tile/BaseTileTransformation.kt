/*
 * Draws a Glide bitmap into a new ARGB_8888 bitmap by filling a rectangle with a shader. The
 * shader places the source using the subclass's scale type and repeats or clamps it using the
 * subclass's tile mode. Subclasses supply the output size, scale type, tile mode and cache key
 * bytes. The key bytes feed Glide's disk cache, so each differing configuration must produce
 * different bytes.
 */
package com.yy.mobile.rn.glide.view.config.tile

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.yy.mobile.rn.glide.rootdrawable.sacletype.ScalingUtils

import java.security.MessageDigest

abstract class BaseTileTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A fixed size of zero or less falls back to the size Glide asks for. For example,
        // fixedWidth 0 with outWidth 200 gives a width of 200.
        val width = if (fixedWidth > 0) fixedWidth else outWidth
        val height = if (fixedHeight > 0) fixedHeight else outHeight
        val srcRect = Rect(0, 0, width, height)
        val matrix = Matrix()
        // The matrix maps the source bitmap into the target rectangle, and the shader then tiles
        // whatever the matrix leaves uncovered.
        scaleType.getTransform(matrix, srcRect, toTransform.width, toTransform.height, 0f, 0f)
        val bitmapShader = BitmapShader(toTransform, tileMode, tileMode)
        bitmapShader.setLocalMatrix(matrix)


        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = bitmapShader

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawRect(srcRect, paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKeyBytes)
    }

    /**
     * 设置此对象的缓存key。
     *
     * @return 返回缓存Key的字节
     */
    abstract val cacheKeyBytes: ByteArray

    abstract val fixedWidth : Int

    abstract val fixedHeight : Int

    abstract val scaleType : ScalingUtils.ScaleType

    abstract val tileMode : Shader.TileMode

}
