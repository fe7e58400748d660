/*
 * Blurs a screenshot with RenderScript's intrinsic blur on API levels below 31. drawBlurredBitmap
 * crops a target-sized window, blurBitmap blurs it into a cached output bitmap, and the result is
 * stretched onto the canvas under an overlay color. Allocations and the output bitmap are reused
 * while the crop size stays the same. Before create runs the crop is drawn unblurred, and release
 * frees everything and resets the cache.
 */
package com.dorlania.rtc.widget.mask

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import com.yy.mobile.util.log.MLog

class RenderScriptBlurRender : IBlurRender {
    companion object {
        private const val TAG = "RenderScriptBlurRender"
    }

    private var renderScript: RenderScript? = null
    private var blurScript: ScriptIntrinsicBlur? = null
    private var inputAllocation: Allocation? = null
    private var outputAllocation: Allocation? = null
    /**
     * Owned here and returned by blurBitmap. The next blur overwrites it, and a size change or
     * release recycles it, so callers must draw it at once.
     */
    private var outputBitmap: Bitmap? = null
    private var backgroundColor = 0
    /**
     * A value of -1 forces allocation on the first blur and again after release.
     */
    private var lastWidth = -1
    private var lastHeight = -1
    private var blurRadius = 15f // 模糊半径

    private fun blurBitmap(inputBitmap: Bitmap, radius: Float): Bitmap {
        // If the renderer is not created yet, or has been released, the input is returned
        // unblurred.
        if (inputBitmap.isRecycled || renderScript == null || blurScript == null) {
            return inputBitmap
        }
        // 确保Bitmap格式正确
        var bitmap = inputBitmap
        // Bitmaps in another config, or immutable ones, are replaced by a mutable ARGB_8888 copy
        // that matches the U8_4 element.
        if (bitmap.config != Bitmap.Config.ARGB_8888 || !bitmap.isMutable) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
        val w = bitmap.width
        val h = bitmap.height
        // Allocations are typed by size, so a new size destroys and rebuilds both.
        // createFromBitmap already loads the pixels, so copyFrom is needed only when they are
        // reused.
        if (w != lastWidth || h != lastHeight) {
            // 释放旧资源
            inputAllocation?.destroy()
            outputAllocation?.destroy()
            // 重新创建分配
            inputAllocation = Allocation.createFromBitmap(renderScript!!, bitmap)
            outputAllocation = Allocation.createTyped(renderScript!!, inputAllocation!!.type)
            // 前后缓冲复用，更新输出Bitmap
            outputBitmap?.recycle()
            outputBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            lastWidth = w
            lastHeight = h
        } else {
            // 尺寸未改变，仅更新输入数据
            inputAllocation?.copyFrom(bitmap)
        }
        // 设置模糊半径（限制在有效范围内）
        val blurRadius = radius.coerceAtMost(25f).coerceAtLeast(0.1f) // RenderScript有效范围
        blurScript!!.setRadius(blurRadius)
        // 执行模糊操作
        blurScript!!.setInput(inputAllocation)
        blurScript!!.forEach(outputAllocation)
        // 将输出复制到预创建的 Bitmap（无临时 Bitmap）
        outputAllocation?.copyTo(outputBitmap)
        return outputBitmap!!
    }

    private fun cropBitmap(bitmap: Bitmap, from: Rect): Bitmap? {
        if (bitmap.isRecycled) return null
        // Clamps the window to the bitmap, so a left of -20 becomes 0. An empty window or a
        // createBitmap failure returns null, and then nothing is drawn.
        val left = from.left.coerceAtLeast(0)
        val top = from.top.coerceAtLeast(0)
        val right = from.right.coerceAtMost(bitmap.width)
        val bottom = from.bottom.coerceAtMost(bitmap.height)
        if (left >= right || top >= bottom) return null
        val cropWidth = right - left
        val cropHeight = bottom - top
        return try {
            Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "cropBitmap err: ", e)
            null
        }
    }

    override fun drawBlurredBitmap(
        bitmap: Bitmap,
        canvas: Canvas,
        targetWidth: Int,
        targetHeight: Int
    ) {
        val bitmapWith = bitmap.width
        val bitmapHeight = bitmap.height
        if (bitmapWith <= 0 || bitmapHeight <= 0 || bitmap.isRecycled) return
        val fromRect: Rect
        // Same source window as the RenderNode path: the whole bitmap if it is smaller both ways,
        // otherwise a bottom-aligned and/or horizontally centered window at target size.
        if (bitmapWith < targetWidth && bitmapHeight < targetHeight) {
            fromRect = Rect(0, 0, bitmapWith, bitmapHeight)
        } else if (bitmapWith > targetWidth && bitmapHeight > targetHeight) {
            val newHeight = bitmapHeight - targetHeight
            val newLeft = (bitmapWith - targetWidth) / 2
            fromRect = Rect(newLeft, newHeight, newLeft + targetWidth, newHeight + targetHeight)
        } else if (bitmapHeight > targetHeight) {
            val newHeight = bitmapHeight - targetHeight
            fromRect = Rect(0, newHeight, bitmapWith, newHeight + targetHeight)
        } else {
            val newLeft = (bitmapWith - targetWidth) / 2
            fromRect = Rect(newLeft, 0, newLeft + targetWidth, bitmapHeight)
        }
        val toRect = Rect(0, 0, targetWidth, targetHeight)

        val croppedBitmap = cropBitmap(bitmap, fromRect)
        croppedBitmap?.let { crop ->
            // 应用模糊效果
            val blurredBitmap = blurBitmap(crop, 25f)
            // 绘制模糊图片
            val src = Rect(0, 0, fromRect.width(), fromRect.height())
            canvas.drawBitmap(blurredBitmap, src, toRect, null)
            // 在模糊图片上添加半透明蒙层
            canvas.drawColor(backgroundColor)
        }
    }

    override fun setBlurRadius(radius: Float) {
        this.blurRadius = radius
    }

    override fun create(context: Context) {
        MLog.logInfo(TAG, "create")
        renderScript = RenderScript.create(context)
        // U8_4 is four unsigned bytes per pixel, the layout of ARGB_8888.
        blurScript = ScriptIntrinsicBlur.create(renderScript!!, Element.U8_4(renderScript!!))
        backgroundColor = Color.parseColor("#CF000000")
    }

    override fun release() {
        MLog.logInfo(TAG, "release")
        // 释放RenderScript资源
        inputAllocation?.destroy()
        outputAllocation?.destroy()
        blurScript?.destroy()
        renderScript?.destroy()
        outputBitmap?.recycle()

        inputAllocation = null
        outputAllocation = null
        blurScript = null
        renderScript = null
        outputBitmap = null
        // Resetting the size forces fresh allocations once create runs again.
        lastWidth = -1
        lastHeight = -1
    }
}
