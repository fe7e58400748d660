/*
 * Extensions that turn React Native image props into Glide requests. loadImageSource chooses how a
 * source is loaded, and addHeaders copies a JavaScript header map into HTTP requests.
 * applyResizeMode and applyScaleType choose the transformation and the target size.
 * applyFadeDuration adds a cross-fade, and intoImageViewTarget starts loading into a
 * ReactImageView. Smaller helpers check URL schemes, map asset URIs and find the Activity that
 * hosts a view.
 */
@file:JvmName("GlideExtendsKt")

package com.yy.mobile.rn.glide

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.util.Preconditions
import com.bumptech.glide.util.Util
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.views.imagehelper.ImageSource
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper
import com.yy.mobile.rn.glide.rootdrawable.sacletype.ImageResizeMode
import com.yy.mobile.rn.glide.rootdrawable.sacletype.ScaleTypeBitmapTransformation
import com.yy.mobile.rn.glide.view.ReactImageLoadListener
import com.yy.mobile.rn.glide.view.ReactImageView
import com.yy.mobile.rn.glide.view.config.ReactDrawableCrossFadeFactory
import com.yy.mobile.rn.glide.view.config.ReactImageViewTarget
import com.yy.mobile.rn.glide.view.config.tile.TextSupportTileTransformation

/**
 * Entries for which getString returns null add no header, and a null map leaves the builder
 * unchanged.
 */
fun LazyHeaders.Builder.addHeaders(headers: ReadableMap?): LazyHeaders.Builder = apply {
    headers?.apply {
        val iterator = keySetIterator()
        while (iterator.hasNextKey()) {
            iterator.nextKey().apply {
                getString(this)?.let {
                    addHeader(this, it)
                }
            }
        }
    }
}

fun RequestBuilder<Drawable>.applyFadeDuration(duration: Int): RequestBuilder<Drawable> {
    // A duration of zero or less leaves the builder's transition unchanged.
    if (duration <= 0) {
        return this
    }
    return transition(DrawableTransitionOptions().transition(ReactDrawableCrossFadeFactory(duration)))
}

/**
 * Follows baseContext through nested ContextWrappers until it reaches an Activity; a chain that
 * ends anywhere else gives null.
 */
private fun unwrapActivity(context: Context?): Activity? {
    return when (context) {
        null -> null
        is Activity -> context
        is ContextWrapper -> unwrapActivity(context.baseContext)
        else -> null
    }
}

val View.viewActivity: Activity?
  get() = unwrapActivity(context)

fun RequestBuilder<Drawable>.intoImageViewTarget(
    reactImageView: ReactImageView,
    listener: ReactImageLoadListener? = null,
): ReactImageViewTarget {
    // Glide's into must run on the main thread, and assertMainThread throws if it does not.
    Util.assertMainThread()
    Preconditions.checkNotNull(reactImageView)
    return into(ReactImageViewTarget(reactImageView, listener))
}

fun String?.isHttpUrl(): Boolean {
    // Null or unparseable input gives false; only the exact lowercase schemes http and https
    // count.
    return runCatching {
        Uri.parse(this)?.let {
            it.scheme == "http" || it.scheme == "https"
        } ?: false
    }.getOrDefault(false)
}

fun Activity?.isActivityAlive(default: Boolean = false): Boolean {
    // A null Activity returns default, so the caller decides how to treat a missing one.
    return this?.let {
        !it.isDestroyed
    } ?: default
}

fun RequestManager.loadImageSource(context: Context?, source: ImageSource, headers: ReadableMap?): RequestBuilder<Drawable> {
    // Checked in order: resource sources first, then http(s) URLs carrying the headers, then every
    // other URI through supportGlide.
    return when {
        source.isResource -> {
            load(ResourceDrawableIdHelper.getInstance().getResourceDrawable(context, source.source))
        }
        source.uri.toString().isHttpUrl() -> {
            load(GlideUrl(source.uri.toString(), LazyHeaders.Builder().addHeaders(headers).build()))
        }
        else -> {
            load(source.uri.supportGlide())
        }
    }
}

fun RequestOptions.applyResizeMode(resizeMode: String?, width: Int, height: Int): RequestOptions {
    val scaleType = ImageResizeMode.toScaleType(resizeMode)
    val tileMode = ImageResizeMode.toTileMode(resizeMode)
    // Tiling modes load at the original size and let the tile transformation fill width by height;
    // CLAMP means plain scaling into a request sized to width and height.
    return if (tileMode != Shader.TileMode.CLAMP) {
        transform(TextSupportTileTransformation(width, height, scaleType, tileMode)).override(Target.SIZE_ORIGINAL)
    } else {
        transform(ScaleTypeBitmapTransformation(scaleType)).override(width, height)
    }
}

fun RequestOptions.applyScaleType(scaleType: ImageView.ScaleType?): RequestOptions {
    // A transformation that is already set, or not allowed, takes priority, and a null scale type
    // also leaves the options unchanged.
    if (!isTransformationSet && isTransformationAllowed && scaleType != null) {
        return when (scaleType) {
            ImageView.ScaleType.CENTER_CROP -> optionalCenterCrop()
            ImageView.ScaleType.CENTER_INSIDE -> optionalCenterInside()
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_END -> optionalFitCenter()
            ImageView.ScaleType.FIT_XY -> optionalCenterInside()
            else -> this
        }
    }
    return this
}

fun Uri.supportGlide(): Uri {
    if (this.scheme == "asset") {
        return Uri.parse("file:///android_asset$path")
    }
    return this
}
