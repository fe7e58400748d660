/*
 * Extends CircleCompatImageView with a per-id cache for view lookups and with exception-guarded
 * drawable invalidation. It also holds a private routine that draws the circular image and border,
 * rebuilding the bitmap shader from the current frame for GIFs. onDraw defers wholly to the
 * parent.
 */
package com.yy.mobile.framework.image

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.yy.mobile.util.log.MLog
import app.log.LogHelper

open class CircleCompatV2ImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CircleCompatImageView(context, attrs, defStyle) {
    /**
     * Keyed by view id; entries stay referenced until clearCache empties the map.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    private fun drawCircleContent(canvas: Canvas?) {
        try {
            if (drawable != null) {
                // A GifDrawable changes frames, so the shader is rebuilt from the current frame
                // before drawing; other drawables reuse the existing shader.
                if (drawable is GifDrawable) {
                    setupBitmapShader(getDrawable())
                }
                canvas?.drawFilter = drawFilter
                // Circle centred in the view with the parent's radius, e.g. a 100x80 view is
                // centred at (50, 40).
                canvas?.drawCircle(width / 2F, height / 2F, radius, imagePaint!!)
                // The border circle is drawn over the image only when borderWidth is non-zero.
                if (borderWidth != 0) {
                    canvas?.drawCircle(width / 2F, height / 2F, borderRadius, borderPaint!!)
                }
            } // end of if
        } catch (e: Throwable) {
            // Any Throwable, including a NullPointerException from a null paint, is logged instead
            // of breaking the draw.
            MLog.logExceptionError("CircleImageView", e)
        }
    }

    private fun setupBitmapShader(drawable: Drawable) {
        bitmap = findDrawableBitmap(drawable)
        // If no bitmap can be extracted, imagePaint keeps its previous shader.
        if (bitmap != null && imagePaint != null) {
            bitmapShader = BitmapShader(bitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            imagePaint!!.shader = bitmapShader
        } // end of if
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        viewCache.clear()
    }

    /**
     * 从v层找到的控件会缓存，下次从缓存中找
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        // Only misses reach findViewById; a null result is not cached, so an absent id is searched
        // again on each call.
        if (view == null) {
            view = findViewById(id)
            view?.let {
                viewCache[id] = it
            } ?: return null
        } // end of if
        return view
    }

    override fun invalidateDrawable(dr: Drawable) {
        try {
            // Exceptions from the parent's invalidation are logged and swallowed so a drawable
            // callback cannot crash the caller.
            super.invalidateDrawable(dr)
        } catch (e: Exception) {
            LogHelper.logError("invalidateDrawable exception: ", e.message, "CircleCompatV2ImageView")
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
