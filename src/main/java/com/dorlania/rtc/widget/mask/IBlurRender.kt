/*
 * Draws a bitmap blurred onto a canvas, with create and release bounding the renderer's resources.
 */
package com.dorlania.rtc.widget.mask

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

// 定义模糊渲染接口
interface IBlurRender {
    fun create(context: Context)
    fun release()
    fun setBlurRadius(radius: Float)
    fun drawBlurredBitmap(bitmap: Bitmap, canvas: Canvas, targetWidth: Int, targetHeight: Int)
}
