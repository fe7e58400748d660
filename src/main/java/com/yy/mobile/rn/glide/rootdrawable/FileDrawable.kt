/*
 * A RootDrawable that shows an image chosen by name or uri. The constructor first tries a drawable
 * resource named by source. If none exists and source is not empty, it starts a Glide load into a
 * CustomTarget that swaps the drawable in when ready. show sets the drawable, optionally starts
 * its animation and redraws the owning view. release stops any animation and clears the pending
 * Glide request.
 */
package com.yy.mobile.rn.glide.rootdrawable

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper
import com.yy.mobile.rn.glide.supportGlide

/**
 * An image's `defaultSource` or `loadingIndicatorSource`: a drawable resource of the app by name,
 * or else a file/asset/http uri that Glide loads into this drawable. An animated loading indicator
 * starts once loaded.
 */
class FileDrawable(
    private val view: View,
    val source: String?,
    private val startAnimation: Boolean = false
) : RootDrawable() {

    /**
     * Held only so release can clear this request.
     */
    private var target: CustomTarget<Drawable>? = null

    init {
        val resource = ResourceDrawableIdHelper.getInstance().getResourceDrawable(view.context, source)
        if (resource != null) {
            show(resource)
        } else if (!source.isNullOrEmpty()) {
            target = Glide.with(view).load(Uri.parse(source).supportGlide())
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        show(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // Glide is dropping the loaded resource, so its placeholder takes the
                        // place of the old drawable.
                        drawable = placeholder
                    }
                })
        }
    }

    private fun show(resource: Drawable) {
        drawable = resource
        if (startAnimation) {
            (resource as? Animatable)?.start()
        }
        // The owning view draws this drawable, so it has to redraw to show the new image.
        view.invalidate()
    }

    fun release() {
        (drawable as? Animatable)?.stop()
        // Errors thrown by clearing the request are swallowed, so release itself does not fail.
        target?.let { runCatching { Glide.with(view).clear(it) } }
        target = null
    }
}
