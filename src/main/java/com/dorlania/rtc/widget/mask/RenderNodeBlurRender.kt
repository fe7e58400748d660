/*
 * Blurs a screenshot on API 31 and later by recording a cropped bitmap and an overlay color into
 * one RenderNode, which carries a blur RenderEffect. The effect is rebuilt whenever setBlurRadius
 * runs. Besides logging, create only sets the overlay color and release does nothing, so the node
 * is reused across draws.
 */
package com.dorlania.rtc.widget.mask

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.Shader
import android.os.Build

import androidx.annotation.RequiresApi

import com.yy.mobile.util.log.MLog

@RequiresApi(Build.VERSION_CODES.S)
class RenderNodeBlurRender : IBlurRender {
    companion object {
        private const val TAG = "RenderNodeBlurRender"
    }
    private val renderNode = RenderNode("BlurMaskNode")
    private var backgroundColor = 0
    /**
     * The effect is attached only by setBlurRadius, so until that is called the node draws
     * unblurred.
     */
    private var blurRadius = 1.0f

    private fun applyBlurEffect() {
        val blurEffect = RenderEffect.createBlurEffect(
            blurRadius,
            blurRadius,
            Shader.TileMode.CLAMP,
        )
        renderNode.setRenderEffect(blurEffect)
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
        // Chooses the source window, which is then stretched onto the target. If the bitmap is
        // smaller in both dimensions, the whole bitmap is used. Otherwise the window is the bottom
        // rows at target height and/or a horizontally centered target width. Example: a 1080x1920
        // bitmap into 1000x300 gives (40,1620,1040,1920).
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
        renderNode.setPosition(0, 0, targetWidth, targetHeight)
        // Re-recorded on every draw, replacing the previous content; the effect blurs the bitmap
        // and the uniform color layer together.
        val recordingCanvas = renderNode.beginRecording()
        // 渲染模糊背景
        recordingCanvas.drawBitmap(bitmap, fromRect, toRect, null)
        // 添加半透明颜色层
        recordingCanvas.drawColor(backgroundColor)
        renderNode.endRecording()
        // 将模糊效果应用到主画布
        canvas.drawRenderNode(renderNode)
    }

    override fun setBlurRadius(radius: Float) {
        this.blurRadius = radius
        applyBlurEffect()
    }

    override fun create(context: Context) {
        MLog.logInfo(TAG, "create")
        // Before create runs the color is 0, which is fully transparent, so no darkening is drawn.
        backgroundColor = Color.parseColor("#CF000000")
    }

    override fun release() {
        MLog.logInfo(TAG, "release")
    }
}
