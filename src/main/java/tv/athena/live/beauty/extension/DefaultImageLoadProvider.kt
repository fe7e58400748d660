/*
 * Each method is a single Glide request tied to the ImageView's or context's lifecycle; they
 * differ only in placeholder and error drawables, optional rounded corners and GIF decoding. The
 * suspend variants wait on Glide's submit future on the IO dispatcher and turn any failure into a
 * logged null. Preload fills Glide's cache ahead of later loads of the same URL.
 */
package tv.athena.live.beauty.extension

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.api.AbsImageLoadProvider
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Loads the panels' effect thumbnails and pictures with Glide.
 */
class DefaultImageLoadProvider : AbsImageLoadProvider() {

    companion object {
        private const val TAG = "DefaultImageLoadProvider"
    }

    override fun load(url: String?, imageView: ImageView) {
        Glide.with(imageView).load(url).into(imageView)
    }

    override fun load(url: String?, imageView: ImageView, defaultResId: Int) {
        // The same resource shows while loading and when the load fails, including for a null url.
        Glide.with(imageView).load(url).placeholder(defaultResId).error(defaultResId).into(imageView)
    }

    override fun load(url: String?, imageView: ImageView, defaultResId: Int, cornerRadius: Int) {
        Glide.with(imageView).load(url).apply(rounded(defaultResId, cornerRadius)).into(imageView)
    }

    override fun load(url: String?, imageView: ImageView, placeholderDrawable: Drawable?) {
        Glide.with(imageView).load(url).placeholder(placeholderDrawable).into(imageView)
    }

    override fun loadGif(url: String?, imageView: ImageView) {
        Glide.with(imageView).asGif().load(url).into(imageView)
    }

    override fun loadGif(url: String?, imageView: ImageView, defaultResId: Int, cornerRadius: Int) {
        Glide.with(imageView).asGif().load(url).apply(rounded(defaultResId, cornerRadius)).into(imageView)
    }

    override fun preload(context: Context, url: String?) {
        Glide.with(context).load(url).preload()
    }

    override fun preload(context: Context, url: String?, width: Int, height: Int) {
        Glide.with(context).load(url).preload(width, height)
    }

    override suspend fun submitGetDrawable(context: Context, url: String?): Drawable? = withContext(Dispatchers.IO) {
        // get() blocks the IO thread until the image is decoded; a failed load throws, is logged
        // and yields null.
        runCatching { Glide.with(context).load(url).submit().get() }
            .onFailure { LogWrapper.error(TAG, "submitGetDrawable $url failed", it) }
            .getOrNull()
    }

    override suspend fun submitGetDrawable(context: Context, url: String?, width: Int, height: Int): Drawable? =
        withContext(Dispatchers.IO) {
            // The width and height are the target size Glide decodes to.
            runCatching { Glide.with(context).load(url).submit(width, height).get() }
                .onFailure { LogWrapper.error(TAG, "submitGetDrawable $url failed", it) }
                .getOrNull()
        }

    /**
     * A radius of 0 or less leaves corners square; a radius of 8 rounds each corner by 8 pixels.
     */
    private fun rounded(defaultResId: Int, cornerRadius: Int): RequestOptions {
        val options = RequestOptions().placeholder(defaultResId).error(defaultResId)
        return if (cornerRadius > 0) options.transform(RoundedCorners(cornerRadius)) else options
    }
}
