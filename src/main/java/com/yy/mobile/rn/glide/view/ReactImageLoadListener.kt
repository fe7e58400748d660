/*
 * Forwards Glide request results for one ReactImageView to React Native as image events. The event
 * dispatcher is looked up once, at construction, from the view's context and id. Each event
 * carries the view's surface id and view id. dispatchLoadStart sends loadStart,
 * dispatchLoadSuccess sends load followed by loadEnd, and onLoadFailed logs the failure and sends
 * an error event. onResourceReady sends nothing, so success events come only from
 * dispatchLoadSuccess.
 */
package com.yy.mobile.rn.glide.view

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.views.image.ImageLoadEvent
import com.facebook.react.views.imagehelper.ImageSource
import com.yy.mobile.reactnative.utils.RLog

class ReactImageLoadListener(private val reactImageView: ReactImageView, private val imageSource: ImageSource?) :
    RequestListener<Drawable?> {
    /**
     * May be null, for example when the context is not a ReactContext; every dispatch uses ?. so
     * events are then dropped.
     */
    private val eventDispatcher: EventDispatcher?

    init {
        val reactContext = reactImageView.context as? ReactContext
        this.eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, reactImageView.id)
    }

    fun dispatchLoadStart(placeholder: Drawable?) {
        eventDispatcher?.dispatchEvent(
            ImageLoadEvent.createLoadStartEvent(
                UIManagerHelper.getSurfaceId(reactImageView),
                reactImageView.id
            )
        )
    }

    /**
     * The load event carries the source and the drawable's intrinsic size, which Android reports
     * as -1 for drawables without one.
     */
    fun dispatchLoadSuccess(resource: Drawable, transition: Transition<in Drawable>?) {
        eventDispatcher?.let {
            it.dispatchEvent(
                ImageLoadEvent.createLoadEvent(
                    UIManagerHelper.getSurfaceId(reactImageView),
                    reactImageView.id,
                    imageSource?.getSource(),
                    resource.intrinsicWidth,
                    resource.intrinsicHeight
                )
            )
            // loadEnd always follows the load event in the same call.
            it.dispatchEvent(
                ImageLoadEvent.createLoadEndEvent(
                    UIManagerHelper.getSurfaceId(reactImageView),
                    reactImageView.id
                )
            )
        }
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable?>,
        isFirstResource: Boolean
    ): Boolean {
        RLog.error(
            TAG,
            "load image fail: ${imageSource?.getSource()}",
            e
        )
        eventDispatcher?.dispatchEvent(
            ImageLoadEvent.createErrorEvent(
                UIManagerHelper.getSurfaceId(reactImageView),
                reactImageView.id,
                e
            )
        )
        // Returning false lets Glide pass the failure on to the target as usual.
        return false
    }

    /**
     * Returning false lets Glide deliver the resource to the target as usual.
     */
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable?>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean = false

    companion object {
        private const val TAG = "AppRn-ReactImageView"
    }
}
