/*
 * Image loading contract implemented by the host. View-bound load and loadGif overloads can add a
 * placeholder resource id, a corner radius or a placeholder Drawable. Preload caches an image
 * without a view, and suspend submitGetDrawable returns the fetched Drawable or null.
 */
package tv.athena.live.beauty.core.api

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

interface IImageLoadProvider {
    /**
     * 图片展示
     * imageView加载指定Url，加载过程中显示defaultResId资源
     */
    fun load(url: String?, imageView: ImageView)

    fun load(url: String?, imageView: ImageView, defaultResId: Int)

    fun load(url: String?, imageView: ImageView, defaultResId: Int, cornerRadius: Int)

    /**
     * 加载图标或者gif动图
     */
    fun loadGif(url: String?, imageView: ImageView)

    /**
     * Takes the same parameters as the four-argument load, but for icons and animated GIFs.
     */
    fun loadGif(url: String?, imageView: ImageView, defaultResId: Int, cornerRadius: Int)

    /**
     * 图片预加载,不能依赖于View进行加载,
     * 主要将图片缓存起来,默认为原图,不resize
     */
    fun preload(context: Context, url: String?)

    /**
     * 图片预加载,不能依赖于View进行加载,
     * 主要将图片缓存起来,resize 都传-1时默认为原图,
     */
    fun preload(
        context: Context, url: String?,
        width: Int, height: Int
    )

    /**
     * 阻塞网络请求获取网络图片drawable
     */
    suspend fun submitGetDrawable(
        context: Context, url: String?
    ): Drawable?

    suspend fun submitGetDrawable(
        context: Context, url: String?,
        width: Int, height: Int
    ): Drawable?

    fun load(url: String?, imageView: ImageView, placeholderDrawable : Drawable?)
    /**
     * Shows a local file; both placeholders default to null at Kotlin call sites, and
     * AbsImageLoadProvider overrides this with a no-op.
     */
    fun loadThumbnail(
        localFilePath: String?,
        imageView: ImageView,
        placeholderLocalUrl: String? = null,
        placeholderResId: Int? = null
    )
}
