/*
 * Binds Glide image loads to a ReactImageView, passing load start and success on to an optional
 * listener and logging failures. The request is stored in the view tag under a dedicated id
 * instead of the default tag, so setRequest and getRequest share that key. If any object other
 * than a Request sits in that slot, getRequest throws.
 */
package com.yy.mobile.rn.glide.view.config

import android.graphics.drawable.Drawable

import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.yy.mobile.glide.R
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.glide.view.ReactImageLoadListener
import com.yy.mobile.rn.glide.view.ReactImageView

/**
 * 带加载监听的DrawableImageViewTarget。
 * 此对象可通过时在RN图像加载过程中回调各阶段的状态。
 */
class ReactImageViewTarget constructor(view: ReactImageView,
                                       private val listener: ReactImageLoadListener? = null) : DrawableImageViewTarget(view) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // The superclass's own display handling runs before the listener is told about success.
        super.onResourceReady(resource, transition)
        listener?.dispatchLoadSuccess(resource, transition)
    }

    /**
     * An empty tag yields null, which Glide reads as no request attached.
     */
    override fun getRequest(): Request? = view.getTag(R.id.react_native_glide_tag)?.let {
        if (it is Request) return it
        throw IllegalArgumentException("You must not call setTag() use R.id.react_native_glide_tag on a view Glide is targeting")
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        RLog.log("YYRn-ReactImageView", "onLoadFailed")
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        listener?.dispatchLoadStart(placeholder)
    }

    override fun setRequest(request: Request?) {
        view.setTag(R.id.react_native_glide_tag, request)
    }
}
