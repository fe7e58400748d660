/*
 * Shows an image inside React Native text, loaded with Glide while the span's text view is
 * attached. setTextView must come before onAttachedToWindow, which starts at most one load and
 * keeps its target. Detaching, temporary or not, clears that target so the next attach loads
 * again. A delivered image is tinted, sized and stored, then the view is redrawn; getSize()
 * reserves width x height from the start.
 */
package com.yy.mobile.rn.glide.view.textsupport

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.views.text.TextInlineImageSpan
import com.yy.mobile.rn.glide.addHeaders
import com.yy.mobile.rn.glide.applyResizeMode
import com.yy.mobile.rn.glide.isHttpUrl
import com.yy.mobile.rn.glide.supportGlide

/**
 * An image inside RN text (`<Text><Image/></Text>`), loaded by Glide at width x height px and
 * drawn on the text's baseline; the text view is redrawn once the image arrives.
 */
class GlideBasedReactTextInlineImageSpan(
    private val context: ReactApplicationContext?,
    private val width: Int,
    private val height: Int,
    private val tintColor: Int,
    private val uri: String?,
    private val headers: ReadableMap?,
    private val resizeMode: String?
) : TextInlineImageSpan() {

    /**
     * Null until Glide delivers the image and again after Glide clears it; draw() paints nothing
     * while it is null.
     */
    private var drawable: Drawable? = null
    private var textView: TextView? = null
    /**
     * Non-null from the start of a load until detach, which keeps onAttachedToWindow from starting
     * a second load in the same attach.
     */
    private var target: CustomTarget<Drawable>? = null

    override fun getDrawable(): Drawable? = drawable

    override fun getWidth(): Int = width

    override fun getHeight(): Int = height

    override fun setTextView(textView: TextView?) {
        this.textView = textView
    }

    override fun onAttachedToWindow() {
        val view = textView ?: return
        if (target != null || uri.isNullOrEmpty()) return
        // HTTP(S) addresses carry the given headers through GlideUrl; other strings go to Glide as
        // a parsed Uri.
        val model: Any = if (uri.isHttpUrl()) GlideUrl(uri, LazyHeaders.Builder().addHeaders(headers).build())
        else Uri.parse(uri).supportGlide()
        // CustomTarget rejects sizes below 1, so a zero width or height is requested as 1 px (0 x
        // 20 asks for 1 x 20), while the bounds still use the span's own size.
        target = Glide.with(view).load(model)
            .apply(RequestOptions().applyResizeMode(resizeMode, width, height))
            .into(object : CustomTarget<Drawable>(width.coerceAtLeast(1), height.coerceAtLeast(1)) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // A tintColor of 0 leaves the image as it is; any other color is painted by
                    // SRC_IN over the image's opaque pixels only.
                    if (tintColor != 0) resource.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                    resource.setBounds(0, 0, width, height)
                    drawable = resource
                    // Redraws the text so draw() picks up the new drawable; the layout stays put
                    // since getSize() already reserved the room.
                    textView?.invalidate()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    drawable = null
                }
            })
    }

    override fun onDetachedFromWindow() {
        val view = textView
        val t = target
        // Errors from Glide while clearing are swallowed so detaching never throws, and target is
        // reset either way so the next attach loads again.
        if (view != null && t != null) runCatching { Glide.with(view).clear(t) }
        target = null
    }

    override fun onStartTemporaryDetach() = onDetachedFromWindow()

    override fun onFinishTemporaryDetach() = onAttachedToWindow()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let {
            // The span rises height px above the baseline and takes nothing below it, so the line
            // grows to fit the image.
            it.ascent = -height
            it.descent = 0
            it.top = it.ascent
            it.bottom = 0
        }
        return width
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val image = drawable ?: return
        canvas.save()
        // Moves the origin so the image's bottom sits on the baseline y: with y = 40 and height =
        // 30 its top lands at 10.
        canvas.translate(x, (y - height).toFloat())
        image.draw(canvas)
        canvas.restore()
    }
}
