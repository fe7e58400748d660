/*
 * Masks a view group's children with its first child's alpha. Each draw renders the mask child
 * into an offscreen bitmap and hides it. The group then draws its children inside a saved layer
 * and composites the bitmap over them with DST_IN, keeping child pixels only where the mask is
 * opaque. Without a child or with a zero size the group draws normally.
 */
package com.yy.mobile.reactnativeyyui.maskedview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.views.view.ReactViewGroup

/**
 * <MaskedView maskElement={..}>: the first child is the mask, drawn nowhere itself; the other children
 * show only where the mask is opaque.
 */
class RNCMaskedViewManager : ViewGroupManager<RNCMaskedView>() {
    override fun getName() = REACT_CLASS

    override fun createViewInstance(context: ThemedReactContext) = RNCMaskedView(context)

    companion object {
        const val REACT_CLASS = "RNCMaskedView"
    }
}

class RNCMaskedView(context: Context) : ReactViewGroup(context) {
    /**
     * DST_IN keeps what is already drawn, scaled by the source bitmap's alpha.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val mask = if (childCount > 0) getChildAt(0) else null
        // Also guards createBitmap, which rejects a zero width or height.
        if (mask == null || width <= 0 || height <= 0) {
            super.dispatchDraw(canvas)
            return
        }
        // A fresh full-size bitmap is allocated on every draw and recycled at the end.
        val maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Made visible just for its own draw into the bitmap; set invisible afterwards so
        // super.dispatchDraw skips it.
        mask.visibility = VISIBLE
        mask.draw(Canvas(maskBitmap))
        // the mask only shapes the others
        mask.visibility = INVISIBLE
        // The layer keeps DST_IN from cutting into whatever was drawn under this view.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint)
        canvas.restoreToCount(layer)
        maskBitmap.recycle()
    }
}
