/*
 * Shows a blurred, rounded-corner copy of a supplied screenshot and switches its own visibility
 * based on on-device Chinese text recognition of that screenshot. captureAndRecognize stores and
 * redraws the bitmap through an IBlurRender chosen by API level, then starts asynchronous
 * recognition that sets the view VISIBLE or GONE. showMask and hide set visibility directly and
 * stamp lastToggleTime, which holds off recognition-driven changes for 1.5 s. The renderer is
 * created on attach and released on detach.
 */
package com.dorlania.rtc.widget.mask

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.yy.mobile.util.log.MLog

import tv.athena.util.common.SizeUtils

/**
 * 直播间蒙层
 *
 */
class LiveBottomMaskLayer @JvmOverloads constructor(cxt: Context, attr: AttributeSet? = null, defStyle: Int = 0) : View(cxt, attr, defStyle) {
    companion object {
        private const val TAG = "LiveBottomMaskLayer"
    }

    private var currentBitmap: Bitmap? = null // 当前要显示的截图
    private var cornerRadius = 20f // 圆角半径
    /**
     * Set only by hide and showMask; recognition results compare against it but never update it.
     */
    private var lastToggleTime = 0L

    // 上次截图时间
    private var lastCaptureTime = 0L

    /**
     * Chosen once at construction; it needs create, which runs on attach, before its first draw.
     */
    private var blurRender: IBlurRender


    private val textRecognizer =
        TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())

    init {
        // 初始化blurRender
        blurRender = createBlurRender().apply {
            setBlurRadius(SizeUtils.dp2px(20f))
        }
        clipToOutline = true
        // Rounded rect at the view bounds with a 20dp radius, and clipToOutline clips the blurred
        // drawing to it; a zero-sized view leaves the outline empty.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                if (view.width > 0 && view.height > 0) {
                    val cornerRadiusLocal = SizeUtils.dp2px(20f)
                    val w = view.width
                    val h = view.height
                    MLog.logInfo(TAG, "getOutline w = $w, h = $h")
                    outline.setRoundRect(0, 0, w, h, cornerRadiusLocal)
                    outline.alpha = 1.0f
                }
            }
        }
    }

    // 识别bitmap的文字
    private fun recognizeText(bitmap: Bitmap) {
        val image = InputImage.fromBitmap(bitmap, 0)
        textRecognizer.process(image)
            .addOnSuccessListener { result ->
                val resultText = result.text
                if (TextUtils.isEmpty(resultText)) {
                    MLog.logInfo(TAG, "addOnSuccessListener err")
                    return@addOnSuccessListener
                }
                // 识别到指定文字时显示蒙层，否则隐藏；距上次切换不足1.5s时保持当前状态
                visibility = if (resultText.contains("\u58f0\u5668") || resultText.contains("\u50cf\u5934") ||
                    resultText.contains("\u5df2\u5f00") || resultText.contains("\u5df2\u5173")
                ) {
                    if (System.currentTimeMillis() - lastToggleTime > 1500L) {
                        MLog.logInfo(TAG, "addOnSuccessListener resultText: $resultText")
                        View.VISIBLE
                    } else {
                        visibility
                    }
                } else if (System.currentTimeMillis() - lastToggleTime > 1500L) {
                    MLog.logInfo(TAG, "addOnSuccessListener fail: $resultText")
                    View.GONE
                } else {
                    visibility
                }
            }
            .addOnFailureListener { e ->
                MLog.logInfo(TAG, "addOnFailureListener err: ${e.message}")
            }
    }

    private fun createBlurRender(): IBlurRender {
        // API 31 (S) and later blur with RenderEffect on a RenderNode; older versions use
        // RenderScript.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RenderNodeBlurRender()
        } else {
            RenderScriptBlurRender()
        }
    }

    fun hide() {
        visibility = View.GONE
        lastToggleTime = System.currentTimeMillis()
    }

    /**
     * Redraws with the new bitmap at once, whatever the current visibility; the recognition result
     * arrives later and may then change visibility.
     */
    fun captureAndRecognize(bitmap: Bitmap) {
        lastCaptureTime = System.currentTimeMillis()
        currentBitmap = bitmap
        invalidate()
        recognizeText(bitmap)
    }

    /**
     * Skips recognition; a null bitmap shows the rounded view with nothing drawn inside it.
     */
    fun showMask(bitmap: Bitmap?) {
        currentBitmap = bitmap
        visibility = View.VISIBLE
        invalidate()
        lastToggleTime = System.currentTimeMillis()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 初始化blurRender
        blurRender.create(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 释放blurRender资源
        blurRender.release()
    }

    // 直接实现onDraw绘制
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The target size is the view's own size, so the renderer crops and stretches the bitmap
        // to fill the view.
        currentBitmap?.let { bitmap ->
            blurRender.drawBlurredBitmap(bitmap, canvas, width, height)
        }
    }
}
