/*
 * Holds the layout state of an image placed inline in React Native text: source uri, request
 * headers, tint color, resize mode and explicit size, all set from JS props. buildInlineImageSpan
 * rounds the size up and hands all of these to a Glide-based inline image span. The node is
 * virtual and has no native view of its own. Width and height must be plain numbers, and a change
 * of source marks the node updated.
 */
package com.yy.mobile.rn.glide.view.textsupport

import android.graphics.Color
import android.net.Uri

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.JSApplicationIllegalArgumentException
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper
import com.facebook.react.views.text.ReactTextInlineImageShadowNode
import com.facebook.react.views.text.TextInlineImageSpan

import kotlin.math.ceil

class GlideBasedReactTextInlineImageShadowNode(private val context: ReactApplicationContext?) : ReactTextInlineImageShadowNode() {

    private var uri: Uri? = null
    private var headers: ReadableMap? = null
    private var tintColor: Int = Color.TRANSPARENT
    private var resizeMode: String? = null
    /**
     * Width and height stay NaN until set from props.
     */
    private var width = Float.NaN
    private var height = Float.NaN

    override fun isVirtual(): Boolean = true

    override fun buildInlineImageSpan(): TextInlineImageSpan {
        // Sizes are rounded up, so 20.3 becomes 21. A size that was never set stays NaN and
        // converts to 0 through toInt.
        val width = ceil(this.width.toDouble()).toFloat().toInt()
        val height = ceil(this.height.toDouble()).toFloat().toInt()
        return GlideBasedReactTextInlineImageSpan(context, width, height, tintColor, uri?.toString(), headers, resizeMode)
    }

    @ReactProp(name = "headers")
    fun setHeaders(headers: ReadableMap?) {
        this.headers = headers
    }

    /**
     * Null and non-numeric values such as percentages are rejected with an exception.
     */
    override fun setHeight(height: Dynamic?) {
        if (height == null || height.type != ReadableType.Number) {
            throw JSApplicationIllegalArgumentException("Inline images must not have percentage based height")
        }
        this.height = height.asDouble().toFloat()
    }

    @ReactProp(name = "resizeMode")
    fun setResizeMode(resizeMode: String?) {
        this.resizeMode = resizeMode
    }

    @ReactProp(name = "src")
    fun setSource(sources: ReadableArray?) {
        var rawUri: String? = null
        // Only the first entry of the source array is read, and any later entries are ignored.
        if (sources != null && sources.size() > 0) {
            rawUri = sources.getMap(0).getString("uri")
        }

        var uri: Uri? = try {
            if (rawUri == null) {
                null
            } else {
                val parsed = Uri.parse(rawUri)
                // Only uris that carry a scheme are taken as they are
                if (parsed.scheme == null) {
                    null
                } else parsed
            }
        } catch (e: Throwable) {
            null
        }

        // A string with no scheme, or one that fails to parse, is looked up as a drawable resource
        // name through the themed context.
        if (uri == null) {
            uri = ResourceDrawableIdHelper.getInstance().getResourceDrawableUri(themedContext, rawUri)
        }
        // markUpdated runs only when the resolved uri differs from the current one, so setting the same
        // source again does nothing.
        if (uri != this.uri) {
            // source changed
            markUpdated()
        }
        this.uri = uri
    }

    @ReactProp(name = "tintColor", customType = "Color")
    fun setTintColor(tintColor: Int) {
        this.tintColor = tintColor
    }

    override fun setWidth(width: Dynamic?) {
        if (width == null || width.type != ReadableType.Number) {
            throw JSApplicationIllegalArgumentException("Inline images must not have percentage based width")
        }
        this.width = width.asDouble().toFloat()
    }

}
