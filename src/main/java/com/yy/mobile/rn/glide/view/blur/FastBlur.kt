/*
 * Blurs a bitmap for the image blurRadius prop. blurBitmap copies the pixels into an int array and
 * runs three passes. In each pass boxBlur averages rows from pixels into tmp, then columns from
 * tmp back into pixels. Each line uses a running per-channel sum over a window of 2 * radius + 1
 * pixels, with indexes clamped at the edges.
 */
package com.yy.mobile.rn.glide.view.blur

import android.graphics.Bitmap

/**
 * The `blurRadius` of an image: three passes of a box blur (close to a Gaussian), horizontal and
 * vertical, over the bitmap's pixels.
 */
object FastBlur {

    @JvmStatic
    fun blurBitmap(sentBitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap? {
        // Below 1 there is nothing to blur, so null is returned and the caller keeps its bitmap.
        if (radius < 1) return null
        val bitmap = if (canReuseInBitmap && sentBitmap.isMutable) sentBitmap
        else sentBitmap.copy(sentBitmap.config ?: Bitmap.Config.ARGB_8888, true)
        val w = bitmap.width
        val h = bitmap.height
        // Two int buffers of w * h are allocated, besides any bitmap copy.
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        repeat(3) {
            // Rows: h lines of w pixels, step 1 along a row, w to the next row.
            boxBlur(pixels, tmp, h, w, radius, 1, w)   // rows
            // Columns: w lines of h pixels, step w down a column, 1 to the next column.
            boxBlur(tmp, pixels, w, h, radius, w, 1)   // columns
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    /** Blurs `lines` lines of `length` pixels; `step` walks along a line, `lineStep` to the next. */
    private fun boxBlur(src: IntArray, dst: IntArray, lines: Int, length: Int, radius: Int, step: Int, lineStep: Int) {
        // Example: radius 2 averages 5 pixels.
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            val base = line * lineStep
            var a = 0; var r = 0; var g = 0; var b = 0
            // At the line start, indexes below 0 clamp to the first pixel, which is counted radius
            // + 1 times.
            for (i in -radius..radius) {
                val p = src[base + i.coerceIn(0, length - 1) * step]
                a += p ushr 24; r += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
            }
            for (i in 0 until length) {
                // Each channel is the integer mean of its window sum.
                dst[base + i * step] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                // The window slides by one: i - radius leaves it and i + radius + 1 enters, both
                // clamped, e.g. radius 1 at i = 0 drops pixel 0 and adds pixel 2.
                val out = src[base + (i - radius).coerceIn(0, length - 1) * step]
                val inn = src[base + (i + radius + 1).coerceIn(0, length - 1) * step]
                a += (inn ushr 24) - (out ushr 24)
                r += ((inn shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((inn shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (inn and 0xff) - (out and 0xff)
            }
        }
    }
}
